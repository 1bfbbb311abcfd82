/*
 * Shows an edited video in a looping preview, opens the text, filter, music and reverse editors,
 * and saves the result into the device's video collection. Each editor button stores an action
 * name in PendingAction.action and broadcasts it; the receiver registered in onResume starts the
 * matching editor for a result. onActivityResult stores what the editor returns and sets modified.
 * On save, a modified video has its filter image and sticker layer merged into a PNG, which FFmpeg
 * overlays onto the video, optionally followed by a second FFmpeg reverse pass; an unmodified
 * video is only byte-copied by CopyVideoTask. The static VideoSize fields are written when the
 * preview is prepared and read when a text sticker is placed, and the static progressDialog is
 * shared with the FFmpeg callback.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.Config;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dalsalix.connector.SlowMotionVideoMaker.R;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_view.SMV_VTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.VideoSize;
import unnamed.PendingAction;
import unnamed.MediaUtils;
import unnamed.ImageStickerView;
import unnamed.TextStickerView;
import unnamed.TextStyle;
import unnamed.ExecuteCallback;
import unnamed.FFmpegRunner;
import unnamed.BitmapUtils;
import unnamed.LogCallback;

/**
 * Implements the sticker listener so text stickers report touches back here; of the callbacks,
 * only onTouchUp does any work.
 */
public class SMV_SaveActivity extends BaseActivity implements TextStickerView.StickerListener {
    /**
     * True makes the reverse pass reverse the audio as well (-af areverse); false drops the audio
     * (-an). It is set from the reverse editor's "REVERSETYPE" extra.
     */
    public static boolean reverseType = false;
    public ImageView backButton;
    public RelativeLayout stickerLayout;
    public RelativeLayout surfaceLayout;
    public ImageView filterImage;
    public VideoView videoView;
    /**
     * The source video's pixel size, read from metadata in onCreate; the overlay bitmaps are
     * scaled to it so the PNG matches the frames. Both stay 0 if that read fails.
     */
    public int videoWidth;
    public int videoHeight;
    public String videoPath;
    /**
     * Output of the FFmpeg overlay pass; it is also the input of the reverse pass and is deleted
     * once the reversed copy exists.
     */
    public String savedVideoPath;
    public TextView saveText;
    public TextView shareText;
    public ImageView filterButton;
    public ImageView reverseButton;
    public ImageView musicButton;
    public ImageView textButton;
    public long mediaDuration;
    /**
     * Default styling for new text stickers, copied into each TextStyle by applyTextSticker; the
     * text editor result does not overwrite these.
     */
    public int textAlpha = 255;
    public String textAngle = "0";
    /**
     * Chooses the editor from PendingAction.action rather than from the intent's action, and
     * clears it to "" after starting the editor so a repeated broadcast opens nothing. The request
     * codes 3333, 1111, 4444 and 2222 are matched again in onActivityResult.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // An empty "defaulttext" opens the text editor for a new sticker rather than prefilled
            // with existing text.
            if (PendingAction.action.equals("AddTextToVideo")) {
                Intent intent1 = new Intent(SMV_SaveActivity.this, SMV_AddTextToVideo.class);
                intent1.putExtra("VideoPath", videoPath);
                intent1.putExtra("defaulttext", "");
                startActivityForResult(intent1, 3333);
                PendingAction.action = "";
            } else if (PendingAction.action.equals("FilterActivity")) {
                Intent intent1 = new Intent(SMV_SaveActivity.this, SMV_FilterActivity.class);
                intent1.putExtra("VideoPath", videoPath);
                startActivityForResult(intent1, 1111);
                PendingAction.action = "";
            } else if (PendingAction.action.equals("VideoMusicActivity")) {
                Intent intent1 = new Intent(SMV_SaveActivity.this, SMV_VideoMusicActivity.class);
                intent1.putExtra("VideoPath", videoPath);
                startActivityForResult(intent1, 4444);
                PendingAction.action = "";
            } else if (PendingAction.action.equals("VideoReverseActivity")) {
                Intent intent1 = new Intent(SMV_SaveActivity.this, SMV_VideoReverseActivity.class);
                intent1.putExtra("VideoPath", videoPath);
                startActivityForResult(intent1, 2222);
                PendingAction.action = "";
            }
        }
    };
    /**
     * 1 uppercases the sticker text; every other value lowercases it.
     */
    public int textCase = 0;
    /**
     * When true, applyTextSticker restyles the last child of stickerLayout instead of adding a
     * sticker, then resets this to false.
     */
    public boolean editingSticker = false;
    public String filterImagePath = "";
    public AdView adView; // facebook banner
    /**
     * Marks that the running FFmpeg job is the reverse pass, so its completion registers
     * reversedVideoPath and deletes the intermediate file.
     */
    public boolean reversing = false;
    public String reversedVideoPath;
    public int textHeight = 0;
    /**
     * Set by the reverse editor's result and consumed when the overlay pass finishes; it is
     * cleared before the reverse job starts so that job's completion does not start another.
     */
    public boolean reverseRequested = false;
    /**
     * Any accepted editor result sets this; saveVideo uses it to pick the FFmpeg path over the
     * plain copy, and a successful FFmpeg save clears it.
     */
    public boolean modified = false;
    /**
     * Only CopyVideoTask sets it to 1, after which an unmodified video is not copied again.
     */
    public int saveStatus = 0; // 0 => not saved yet, 1 => saved
    /**
     * Static so the static dismissProgressDialog can close it from the FFmpeg callback.
     */
    public static Dialog progressDialog;
    public LinearLayout bannerContainer;
    public float textSpacing = 0;
    public String textContent = "";
    public int outlineAlpha = 255;
    /**
     * -1 is the Android color int for opaque white.
     */
    public int textColor = -1;
    public int textShadow = 0;
    public String fontName = "";
    public int textBackground = 0;
    public int textOutline = 0;
    public int textWidth = 0;
    public float textX = 0;
    public float textY = 0;
    /**
     * Width and height of the text editor's preview; applyTextSticker divides by them, so both
     * must be nonzero, because the int width and height divisions throw ArithmeticException on
     * zero.
     */
    public int oldWidth;
    public int oldHeight;

    /**
     * Each editor result only updates state and the preview; the actual rendering waits until the
     * user saves.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3333) {
            if (resultCode == RESULT_OK) {
                textContent = data.getStringExtra("text");
                // Empty text adds no sticker and leaves modified as it was.
                if (textContent.length() > 0) {
                    fontName = data.getStringExtra("font");
                    textColor = data.getIntExtra("color", -1);
                    textCase = data.getIntExtra("style", 0);
                    textX = data.getFloatExtra("x", 0);
                    textY = data.getFloatExtra("y", 0);
                    textHeight = data.getIntExtra("h", 0);
                    textWidth = data.getIntExtra("w", 0);
                    oldWidth = data.getIntExtra("oldW", 0);
                    oldHeight = data.getIntExtra("oldH", 0);
                    modified = true;
                    applyTextSticker();
                }
            }
        } else if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                // The filter editor returns an image path; the decoded bitmap is shown over the
                // video and captured later by saveWithStickers.
                filterImagePath = data.getStringExtra("FILTER_IMAGE");
                Bitmap bitmap = BitmapFactory.decodeFile(filterImagePath, new BitmapFactory.Options());
                modified = true;
                filterImage.setImageBitmap(bitmap);
            }
        } else if (requestCode == 4444) {
            if (resultCode == RESULT_OK) {
                // The music editor returns a new video file, which replaces videoPath as the save
                // input and is reloaded into the preview.
                videoPath = data.getStringExtra("VideoPath");
                modified = true;
                setupVideoView();
            }
        } else if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                // Only records the request; reversing runs after the overlay pass in
                // executeFFmpeg.
                reverseRequested = true;
                modified = true;
                reverseType = data.getBooleanExtra("REVERSETYPE", false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Deletes the current working file through deleteTempFile before the activity closes.
        deleteTempFile(videoPath);
        super.onBackPressed();
        overridePendingTransition(R.anim.smv_slide_from_left,
                R.anim.smv_slide_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before super.onCreate and setContentView so it applies to the
        // first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_activity);
        bannerContainer = (LinearLayout) findViewById(R.id.baannnerbottom);
        // The banner is loaded and shown only when a network is active; otherwise its container is
        // hidden.
        if (isNetworkConnected()) {

            loadBannerAd();
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        // Resolves the VideoMotion/Video folder under which every output path in this class is
        // built.
        File appFolder = this.getAppFolder("VideoMotion");
        getSubFolder(appFolder, "Video");
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
            // Any failure here, including Integer.parseInt on a missing metadata value, is caught
            // and leaves videoWidth and videoHeight at 0.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(this.videoPath);
                String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                videoHeight = Integer.parseInt(height);
                videoWidth = Integer.parseInt(width);
                MediaUtils.getDuration(this, Uri.parse(videoPath));
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        backButton = findViewById(R.id.btn_back_save);
        saveText = findViewById(R.id.save);
        saveText.setTypeface(getAppTypeface());
        shareText = findViewById(R.id.share);
        shareText.setTypeface(getAppTypeface());
        stickerLayout = findViewById(R.id.txt_stkr_rel);
        filterImage = findViewById(R.id.filterimage);
        videoView = findViewById(R.id.save_videoview);
        surfaceLayout = findViewById(R.id.layout_surface_view);
        // Runs after stickerLayout, filterImage, videoView and surfaceLayout are found, because
        // the prepared listener resizes all of them.
        setupVideoView();
        filterButton = findViewById(R.id.video_filter);
        reverseButton = findViewById(R.id.video_reverse);
        musicButton = findViewById(R.id.video_music);
        textButton = findViewById(R.id.video_text);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVideo(view);
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Scans the working videoPath first so the scan completion supplies a content
                    // Uri for EXTRA_STREAM; the chooser opens inside that callback, not in this
                    // click handler.
                    MediaScannerConnection.scanFile(SMV_SaveActivity.this.getApplicationContext(), new String[]{SMV_SaveActivity.this.videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(Intent.createChooser(intent, "Share Video"));
                        }
                    });
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SMV_SaveActivity.this.onBackPressed();
            }
        });
        // The four editor buttons do not start activities directly: each one stores its action
        // name and broadcasts package name + "." + action, so an editor opens only while the
        // receiver is registered.
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PendingAction.action = "VideoMusicActivity";
                sendBroadcast(new Intent(getPackageName() + "." + PendingAction.action));
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PendingAction.action = "FilterActivity";
                sendBroadcast(new Intent(getPackageName() + "." + PendingAction.action));
            }
        });
        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PendingAction.action = "VideoReverseActivity";
                sendBroadcast(new Intent(getPackageName() + "." + PendingAction.action));
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PendingAction.action = "AddTextToVideo";
                sendBroadcast(new Intent(getPackageName() + "." + PendingAction.action));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback after super.onDestroy, then unregisters the receiver and destroys any
        // banner.
        videoView.stopPlayback();
        if (actionReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so that case is caught and logged.
            try {
                unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pauses playback before the activity is paused.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback and registers the single receiver once for each of the four editor
        // action names.
        videoView.start();
        registerReceiver(actionReceiver, new IntentFilter(getPackageName() + "." + "AddTextToVideo"));
        registerReceiver(actionReceiver, new IntentFilter(getPackageName() + "." + "FilterActivity"));
        registerReceiver(actionReceiver, new IntentFilter(getPackageName() + "." + "VideoMusicActivity"));
        registerReceiver(actionReceiver, new IntentFilter(getPackageName() + "." + "VideoReverseActivity"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onTouchDown(View view) {
    }

    @Override
    public void onTouchMove(View view) {
    }

    /**
     * Shows the border only on the sticker whose view id matches the touched view and hides it on
     * every other image or text sticker; the ids come from View.generateViewId in
     * applyTextSticker.
     */
    @Override
    public void onTouchUp(View view) {
        int count = stickerLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = stickerLayout.getChildAt(i);
            if (child instanceof ImageStickerView) {
                if (child.getId() == view.getId()) {
                    ((ImageStickerView) child).setBorderVisibility(true);
                } else {
                    ((ImageStickerView) child).setBorderVisibility(false);
                }
            }
            if (child instanceof TextStickerView) {
                if (child.getId() == view.getId()) {
                    ((TextStickerView) child).setBorderVisibility(true);
                } else {
                    ((TextStickerView) child).setBorderVisibility(false);
                }
            }
        }
    }

    @Override
    public void onEdit() {
    }

    @Override
    public void onScaleDown(View view) {
    }

    @Override
    public void onScaleMove(View view) {
    }

    @Override
    public void onScaleUp(View view) {
    }

    @Override
    public void onRotateDown(View view) {
    }

    @Override
    public void onRotateMove(View view) {
    }

    @Override
    public void onRotateUp(View view) {
    }

    /**
     * Rescales the editor's coordinates from its preview size (oldWidth x oldHeight) to this
     * preview (VideoSize). For example, textX 100 with oldWidth 500 and VideoSize.width 1000 gives
     * x 200, and textWidth 150 gives 1000*150/500 = 300; w and h multiply before dividing, so
     * truncation happens only once.
     */
    public final void applyTextSticker() {
        TextStyle textStyle = new TextStyle();
        float x = VideoSize.width * this.textX / this.oldWidth;
        float y = VideoSize.height * this.textY / this.oldHeight;
        int w = VideoSize.width * this.textWidth / this.oldWidth;
        int h = VideoSize.height * this.textHeight / this.oldHeight;
        if (this.textCase == 1) {
            textStyle.setText(this.textContent.toUpperCase());
        } else {
            textStyle.setText(this.textContent.toLowerCase());
        }
        textStyle.setPosX(x);
        textStyle.setPosY(y);
        textStyle.setWidth(w);
        textStyle.setHeight(h);
        textStyle.setFontName(this.fontName);
        textStyle.setTextColor(this.textColor);
        textStyle.setOutlineAlpha(this.outlineAlpha);
        textStyle.setTextBackground(this.textBackground);
        textStyle.setTextOutline(this.textOutline);
        textStyle.setTextShadow(this.textShadow);
        textStyle.setTextAngle(this.textAngle);
        textStyle.setTextAlpha(this.textAlpha);
        textStyle.setTextSpacing(this.textSpacing);
        textStyle.setBackgroundDrawable("");
        // Assumes the sticker being edited is the last child of stickerLayout and is a
        // TextStickerView.
        if (this.editingSticker) {
            ((TextStickerView) this.stickerLayout.getChildAt(this.stickerLayout.getChildCount() - 1)).setTextInfo(textStyle, false);
            ((TextStickerView) this.stickerLayout.getChildAt(this.stickerLayout.getChildCount() - 1)).setBorderVisibility(true);
            this.editingSticker = false;
            return;
        }
        // New stickers are added to the layout before they are styled, get a fresh id for the
        // touch matching in onTouchUp, and start with the border hidden.
        TextStickerView sticker = new TextStickerView(this);
        this.stickerLayout.addView(sticker);
        sticker.setTextInfo(textStyle, false);
        sticker.setId(View.generateViewId());
        sticker.setStickerListener(this);
        sticker.setBorderVisibility(false);
    }

    /**
     * Runs one FFmpeg command asynchronously. Its callback can start a second command by calling
     * this method again, which gives the chain overlay pass, then optional reverse pass, then
     * MediaStore registration.
     */
    public void executeFFmpeg(String[] command) {
        FFmpegRunner.executeAsync(command, new ExecuteCallback() {
            // A return code of 0 means success, 255 is treated as cancelled, and any other code
            // shows the failure toast; every path except the chained reverse launch closes the
            // progress dialog.
            @Override
            public void apply(long executionId, int returnCode) {
                try {
                    Log.e("SaveActivity", "apply: " + returnCode);
                    if (returnCode == 0) {
                        if (reverseRequested) {
                            // save command succeeded, now reverse the saved video
                            try {
                                // The reverse pass reads the file the overlay pass just wrote, and
                                // its output goes to a new "Rev_" plus timestamp file in the same
                                // folder.
                                mediaDuration = MediaUtils.getDuration(SMV_SaveActivity.this, Uri.parse(savedVideoPath));
                                reversedVideoPath = new File(getSubFolder(getAppFolder
                                        ("VideoMotion"), "Video") + "/Rev_" + System.currentTimeMillis() + ".mp4").getPath();
                                // >..... Start Reverse Video....<//
                                String reverseCommand;
                                // The two reverse commands differ only in areverse versus -an;
                                // both re-encode the video as mpeg4 at 25 fps and a fixed 5000k
                                // bitrate.
                                if (reverseType)    // reverse with audio
                                {
                                    reverseCommand = "-i " + savedVideoPath + " -vf reverse -af areverse -r 25 -b:v 5000k -minrate 5000k -maxrate 5000k -vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 -preset superfast " + reversedVideoPath;
                                    Log.e("SaveActivity", "audio with video");
                                } else {    // reverse without audio
                                    reverseCommand = "-i " + savedVideoPath + " -vf reverse -an -r 25 -b:v 5000k -minrate 5000k -maxrate 5000k -vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 -preset superfast " + reversedVideoPath;
                                    Log.e("SaveActivity", "video only");
                                }
                                // <<..... End Reverse Video....>>//
                                String[] reverseCmd = reverseCommand.split(" ");
                                if (reverseCmd.length != 0) {
                                    // The flags change before the call so that the reverse job's
                                    // completion takes the register branch instead of reversing
                                    // again.
                                    reverseRequested = false;
                                    reversing = true;
                                    executeFFmpeg(reverseCmd);
                                } else {
                                    Toast.makeText(SMV_SaveActivity.this, getString(R.string
                                            .empty_command_toast), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dismissProgressDialog();
                                Toast.makeText(SMV_SaveActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // This is the final step of the chain: it closes the dialog and clears
                            // modified so the next save without edits takes the copy path.
                            dismissProgressDialog();
                            modified = false;
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // After a reverse pass, the un-reversed intermediate is deleted and
                            // only the reversed file is registered.
                            if (reversing) { // delete the old video saved file
                                // which has no reverse effect
                                reversing = false;
                                File file = new File(savedVideoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // The MediaStore row gets its duration from the file's metadata
                                // and points at the file through the "_data" path column.
                                mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(reversedVideoPath)));
                                long mediaDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                mediaMetadataRetriever.release();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("datetaken", System.currentTimeMillis());
                                contentValues.put("duration", mediaDuration);
                                contentValues.put("mime_type", "video/mp4");
                                contentValues.put("_data", reversedVideoPath);
                                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                                Toast.makeText(SMV_SaveActivity.this, "File Saved", Toast.LENGTH_SHORT).show();
                            } else {
                                mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(savedVideoPath)));
                                long mediaDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                mediaMetadataRetriever.release();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("datetaken", System.currentTimeMillis());
                                contentValues.put("duration", mediaDuration);
                                contentValues.put("mime_type", "video/mp4");
                                contentValues.put("_data", savedVideoPath);
                                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                                Toast.makeText(SMV_SaveActivity.this, "File Saved", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (returnCode == 255) {
                        Log.e("SaveActivity", "Async command execution cancelled by user.");
                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(SMV_SaveActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            // rethrows checked exceptions (e.g. from release()) unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
                throw (T) throwable;
            }
        });
        // Installs a log callback that overrides nothing, once for each command run, including the
        // chained reverse pass.
        Config.enableLogCallback(new LogCallback() {
        });
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * connected or connecting.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnectedOrConnecting();
    }

    /**
     * Places the banner in banner_container; load errors are only logged, and the other ad events
     * do nothing.
     */
    public final void loadBannerAd() { //banner ads
        // Instantiate an AdView view
        adView = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadAdConfig);
        adView.loadAd();
    }

    /**
     * Loads videoPath through a FileProvider content Uri with the authority package name +
     * ".provider"; getUriForFile throws IllegalArgumentException for a file outside the provider's
     * configured paths.
     */
    public void setupVideoView() {
        videoView.setVisibility(View.VISIBLE);
        Context context = getApplicationContext();
        videoView.setVideoURI(FileProvider.getUriForFile(context,
                getApplicationContext().getPackageName() + ".provider", new File(videoPath)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Fits the video inside surfaceLayout while keeping its aspect ratio. For example,
                // a 1920x1080 video (about 1.78) in a 1080x1500 area (0.72) is wider, so it
                // becomes 1080 wide and 1080/1.78, about 607, high.
                float videoProportion = ((float) mp.getVideoWidth()) / ((float) mp.getVideoHeight());
                int screenWidth = surfaceLayout.getWidth();
                int screenHeight = surfaceLayout.getHeight();
                float screenProportion = ((float) screenWidth) / ((float) screenHeight);
                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) (((float) screenWidth) / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * ((float) screenHeight));
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                // The sticker layer and filter image get the same size as the video so they line
                // up with it, and VideoSize records that size for applyTextSticker.
                stickerLayout.setLayoutParams(lp);
                filterImage.setLayoutParams(lp);
                VideoSize.height = lp.height;
                VideoSize.width = lp.width;
                videoView.start();
            }
        });
        // Restarts the player when it ends, so the preview loops.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
        // Tapping the video itself deselects every sticker.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStickerBorders();
            }
        });

    }

    /**
     * Hides every sticker's border; saveWithStickers calls it before capturing so no border is
     * drawn into the saved overlay.
     */
    public void hideStickerBorders() {
         int i = 0;
        while (i < this.stickerLayout.getChildCount()) {
            View child = this.stickerLayout.getChildAt(i);
            if ((child instanceof TextStickerView) && ((TextStickerView) child).getBorderVisibility()) {
                ((TextStickerView) child).setBorderVisibility(false);
            }
            if (child instanceof ImageStickerView) {
                ((ImageStickerView) child).setBorderVisibility(false);
            }
            i++;
        }
    }

    /**
     * Shows a non-cancellable progress dialog whose text view is published through
     * SMV_VideoSpeedActivity.progressText, then posts the capture to the main thread's queue so it
     * runs after this method returns.
     */
    public void saveWithStickers() {
        progressDialog = new Dialog(this, R.style.ThemeWithCorners);
        progressDialog.setContentView(R.layout.smv_progress_withads_dialog);
        progressDialog.setCancelable(false);
        SMV_VideoSpeedActivity.progressText = ((SMV_VTextView) progressDialog.findViewById(R.id.txtProgress));
        SMV_VideoSpeedActivity.progressText.setText("");
        progressDialog.show();
        hideStickerBorders();
        new Handler().post(new Runnable() {
            public void run() {
                // Each layer is taken from its drawing cache before the cache is turned off, then
                // scaled to the source video's pixel size.
                filterImage.setDrawingCacheEnabled(true);
                Bitmap filterImageBM = Bitmap.createBitmap(filterImage.getDrawingCache());
                filterImageBM= BitmapUtils.scaleBitmap(filterImageBM, videoWidth, videoHeight);
                filterImage.setDrawingCacheEnabled(false);
                stickerLayout.setDrawingCacheEnabled(true);
                Bitmap stickerlayoutBM = Bitmap.createBitmap(stickerLayout.getDrawingCache());
                stickerlayoutBM= BitmapUtils.scaleBitmap(stickerlayoutBM, videoWidth, videoHeight);
                stickerLayout.setDrawingCacheEnabled(false);
                Bitmap imagecombo = BitmapUtils.mergeBitmaps(filterImageBM, stickerlayoutBM);
                // A null merge result skips the save entirely.
                if (imagecombo != null) {
                    try {
                        // The merged overlay is written to one fixed PNG on external storage, and
                        // any earlier copy is deleted first.
                        File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/IMG_STR.png");
                        if (imageFile.exists()) {// check image is exist or not.
                            imageFile.delete();// if image is exist then delete the older one.
                        }
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        imagecombo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        // A timestamped name keeps each save's output distinct.
                        savedVideoPath = getSubFolder(getAppFolder("VideoMotion"), "Video") + "/video_" + System.currentTimeMillis() + ".mp4";
                        // >..... Start Save Video....<//

                        String[] commands = {"-i", videoPath, "-i", imageFile.getPath(), "-filter_complex", "overlay=0:0", savedVideoPath};

                        // <<..... End Save Video....>>//

                        if (commands.length != 0) {
                            executeFFmpeg(commands);
                        } else {
                            Toast.makeText(SMV_SaveActivity.this, "null command", Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            }
        });
    }

    /**
     * Modified videos are re-rendered through FFmpeg every time; unmodified videos are copied only
     * once, and later taps just show "File Already Saved..".
     */
    public final void saveVideo(View view) {
        if (modified) {
            Log.e("#save", "save");
            saveWithStickers();
        } else {
            if (saveStatus == 0)
            {
                Log.e("#saveOneTime", "saveOneTime");
                saveVideoOnce(videoPath);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "File Already Saved..", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the background copy; the string passed to execute is ignored by doInBackground.
     */
    public final void saveVideoOnce(String inputFile) {
        new CopyVideoTask(inputFile).execute("");
    }

    /**
     * Safe to call when no dialog was created or it is already hidden.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Copies the input file unchanged into the app's video folder, registers the copy in
     * MediaStore, then deletes the input.
     */
    public class CopyVideoTask extends AsyncTask<String, Void, Boolean> {
        public File outputFile;
        public String inputPath;

        public CopyVideoTask(String path) {
            inputPath = path;
        }

        /**
         * Returns false on any exception; a failure before the MediaStore insert leaves the input
         * file in place.
         */
        @Override
        public Boolean doInBackground(String... params) {
            try {
                FileInputStream inStream = new FileInputStream(inputPath);
                outputFile = new File(getSubFolder(getAppFolder
                        ("VideoMotion"), "Video") + "/Rev_" + System.currentTimeMillis() + ".mp4");
                FileOutputStream outStream = new FileOutputStream(outputFile.getPath());
                byte[] buffer = new byte[1024];
                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }

                inStream.close();
                outStream.close();

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(outputFile));
                long mediaDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mediaMetadataRetriever.release();
                ContentValues contentValues = new ContentValues();
                contentValues.put("datetaken", System.currentTimeMillis());
                contentValues.put("duration", mediaDuration);
                contentValues.put("mime_type", "video/mp4");
                contentValues.put("_data", outputFile.getPath());
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                // The input is deleted only after the copy has been registered.
                deleteTempFile(inputPath);
                // Written on the background thread; saveVideo reads it on the UI thread.
                saveStatus = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Video Saved..", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SaveActivity", "doInBackground: " + e.getMessage());
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread after doInBackground. A success shows "File Saved" here in
         * addition to the "Video Saved.." toast posted from the background.
         */
        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Toast.makeText(SMV_SaveActivity.this, result ? "File Saved" : getString(R.string.failed_toast), Toast.LENGTH_SHORT).show();
        }
    }






}

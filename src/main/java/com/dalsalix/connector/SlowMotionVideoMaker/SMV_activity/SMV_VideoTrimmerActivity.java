/*
 * Lets the user choose part of a video given as a content URI, re-encodes the chosen part or the
 * whole file with ffmpeg when needed, and then opens a speed screen or a viewer screen. The
 * trimmer view reports user actions through OnTrimVideoListener. onPositionChanged and
 * onTrimRequested decide whether to start an encode or hand the source path on unchanged. Every
 * move to the next screen goes through a broadcast: the code stores a step name in the static
 * PendingAction.action and sends an intent whose action is the package name plus that name.
 * actionReceiver, registered in onResume, reads PendingAction.action to pick the screen and the
 * path to pass, then clears it. videoPath is resolved in onCreate and must be set before any trim
 * callback; a native banner ad is requested only when a network is reported.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.dalsalix.connector.SlowMotionVideoMaker.R;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_VideoViewActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_trimmervideo.SMV_videotrimview.SMV_K4LVideoTrimmerNew;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;
import unnamed.MediaUtils;
import unnamed.OnTrimVideoListener;
import unnamed.PendingAction;
import unnamed.ExecuteCallback;
import unnamed.FFmpegRunner;
import unnamed.LogCallback;

/**
 * Receives trimmer events as the OnTrimVideoListener passed to trimmerView in onCreate.
 */
public class SMV_VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {

    /**
     * Static, so it is shared by every instance of this activity; it is reassigned in each
     * onCreate.
     */
    public static SMV_K4LVideoTrimmerNew trimmerView;
    /**
     * Set to a new TRIM_<currentTimeMillis>.mp4 file under the app's external files directory just
     * before each encode starts. actionReceiver passes it on only for the "five" and "four" steps,
     * which follow a successful encode.
     */
    public String outputPath;
    public ProgressDialog progressDialog;
    /**
     * Filesystem path resolved from sourceUri in onCreate; it is the ffmpeg input and the path
     * passed on when no encode is needed.
     */
    public String videoPath;

    /**
     * Compared with endMs in onPositionChanged to tell whether the selection ends at the end of
     * the file.
     */
    public long duration;
    /**
     * Set from the selected length in onPositionChanged, or from the whole file's duration in
     * onTrimRequested.
     */
    public long trimDuration;

    public Uri sourceUri;

    public LinearLayout nativeAdView;
    public NativeAdLayout nativeAdLayout;
    public com.facebook.ads.NativeBannerAd nativeBannerAd;
    public LinearLayout bannerContainer;

    /**
     * Reads the "_data" column from the first row that the content resolver returns for the URI.
     * Any exception, such as a failed query, an empty cursor or a missing column, is caught and
     * logged, and the method returns null. onCreate treats that null as fatal.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String path = null;
        String[] proj = new String[]{"_data"};
        try (Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Returns as soon as ffmpeg has been started; the result arrives later in apply. Callers are
     * expected to have shown progressDialog already, because both branches of the callback only
     * dismiss it.
     */
    public void runFFmpegCommand(String[] command) {
        FFmpegRunner.executeAsync(command, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                Log.e("Activity_Base_Video_Tri", "apply: " + returnCode);
                // 0 means ffmpeg finished. On any other code the dialog closes, the user is told
                // and no screen is opened.
                if (returnCode == 0) {

                    if (SMV_VideoTrimmerActivity.this.progressDialog != null && SMV_VideoTrimmerActivity.this.progressDialog.isShowing()) {
                        SMV_VideoTrimmerActivity.this.progressDialog.dismiss();
                    }

                    // On API 23 and above the encoded file goes to the speed screen, and below
                    // that to the viewer. actionReceiver does the switch, using outputPath.
                    if (Build.VERSION.SDK_INT >= 23) {

                        PendingAction.action = "VideoSpeedActivityfive";
                        Intent intent = new Intent(getPackageName() + "." + PendingAction.action);
                        SMV_VideoTrimmerActivity.this.sendBroadcast(intent);

                    } else {

                        PendingAction.action = "VideoViewActivityfour";
                        Intent intent = new Intent(getPackageName() + "." + PendingAction.action);
                        sendBroadcast(intent);

                    }

                } else {
                    // 255 only gets its own log line; it still takes the failure path below.
                    if (returnCode == 255) {
                        Log.e("Activity_Base_Video_Tri", "Async command execution cancelled by user.");
                    }
                    if (SMV_VideoTrimmerActivity.this.progressDialog != null && SMV_VideoTrimmerActivity.this.progressDialog.isShowing()) {
                        SMV_VideoTrimmerActivity.this.progressDialog.dismiss();
                    }
                    Toast.makeText(SMV_VideoTrimmerActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Registered after the command has started, and it overrides no methods.
        Config.enableLogCallback(new LogCallback() {
        });
    }


    /**
     * Called from onAdLoaded. unregisterView first detaches the ad from any views it was bound to
     * before. A new ad layout is inflated into native_banner_ad_container on each call.
     */
    public final void displayNativeBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(SMV_VideoTrimmerActivity.this.getApplicationContext());
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.smv_native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(nativeAdView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        // Any old options view is cleared first, so the container holds only this one, at index 0.
        AdOptionsView adOptionsView = new AdOptionsView(SMV_VideoTrimmerActivity.this.getApplicationContext(), nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE, not GONE, keeps the button's space in the layout when the ad has no call to
        // action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());

        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are passed as clickable views; the
        // MediaView is passed as the icon view.
        nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);

    }

    /**
     * Chooses its branch from the shared PendingAction.action, not from intent.getAction(); the
     * intent is only checked for null. The "two", "three", "six" and "seven" steps pass the
     * untouched videoPath, while "five" and "four" pass the encoded outputPath. Each branch starts
     * the target screen, finishes this one and resets the action to the empty string, so a repeat
     * broadcast matches no branch and does nothing.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Requires PendingAction.action to be non-null, because equals is called on it.
            if (PendingAction.action.equals("VideoSpeedActivitytwo")) {

                Intent screenIntent = new Intent(SMV_VideoTrimmerActivity.this, SMV_VideoSpeedActivity.class);
                screenIntent.putExtra("VideoPath", videoPath);
                SMV_VideoTrimmerActivity.this.startActivity(screenIntent);
                SMV_VideoTrimmerActivity.this.finish();

                PendingAction.action = "";

            } else if (PendingAction.action.equals("VideoViewActivitythree")) {

                Intent screenIntent = new Intent(SMV_VideoTrimmerActivity.this, SMV_VideoViewActivity.class);
                screenIntent.putExtra("VideoPath", videoPath);
                SMV_VideoTrimmerActivity.this.startActivity(screenIntent);
                SMV_VideoTrimmerActivity.this.finish();

                PendingAction.action = "";

            } else if (PendingAction.action.equals("VideoSpeedActivityfive")) {

                Intent screenIntent = new Intent(SMV_VideoTrimmerActivity.this, SMV_VideoSpeedActivity.class);
                screenIntent.putExtra("VideoPath", outputPath);
                SMV_VideoTrimmerActivity.this.startActivity(screenIntent);
                SMV_VideoTrimmerActivity.this.finish();

                PendingAction.action = "";

            } else if (PendingAction.action.equals("VideoViewActivityfour")) {

                Intent screenIntent = new Intent(SMV_VideoTrimmerActivity.this, SMV_VideoViewActivity.class);
                screenIntent.putExtra("VideoPath", outputPath);
                SMV_VideoTrimmerActivity.this.startActivity(screenIntent);
                SMV_VideoTrimmerActivity.this.finish();

                PendingAction.action = "";

            } else if (PendingAction.action.equals("VideoSpeedActivitysix")) {

                Intent screenIntent = new Intent(SMV_VideoTrimmerActivity.this, SMV_VideoSpeedActivity.class);
                screenIntent.putExtra("VideoPath", videoPath);
                SMV_VideoTrimmerActivity.this.startActivity(screenIntent);
                SMV_VideoTrimmerActivity.this.finish();

                PendingAction.action = "";

            } else if (PendingAction.action.equals("VideoViewActivityseven")) {

                Intent screenIntent = new Intent(SMV_VideoTrimmerActivity.this, SMV_VideoViewActivity.class);
                screenIntent.putExtra("VideoPath", videoPath);
                SMV_VideoTrimmerActivity.this.startActivity(screenIntent);
                SMV_VideoTrimmerActivity.this.finish();

                PendingAction.action = "";

            }
        }
    };

    /**
     * True when there is an active network that is connected or connecting. onCreate uses it only
     * to decide whether to request the ad and show its container.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onTrimStarted() {
        Log.e("Activity_Base_Video_Tri", "onTrimStarted: ");
        // The dialog stays up until the ffmpeg callback closes it, or until onPositionChanged
        // decides that no encode is needed.
        showProgressDialog();
    }

    @Override
    public void onCancelAction() {
        Log.e("Activity_Base_Video_Tri", "cancelAction: ");
        // Delegates to the back handling, which by default finishes the activity without passing
        // anything on.
        this.onBackPressed();
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. Each call replaces
     * progressDialog with a new, non-cancelable dialog, so the user cannot dismiss it while an
     * encode runs.
     */
    public final void showProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                SMV_VideoTrimmerActivity.this.progressDialog = new ProgressDialog(SMV_VideoTrimmerActivity.this);
                SMV_VideoTrimmerActivity.this.progressDialog.setMessage("Please wait. ");
                SMV_VideoTrimmerActivity.this.progressDialog.setCancelable(false);
                SMV_VideoTrimmerActivity.this.progressDialog.show();
            }
        });
    }

    /**
     * Takes the selected range in milliseconds. It encodes whenever the range is not the whole
     * file. A whole-file range is encoded only for large frames; otherwise the source is passed on
     * unchanged.
     */
    @Override
    public void onPositionChanged(float startMs, float endMs, boolean save) {
        Log.e("Activity_Base_Video_Tri", "getPosition: ");
        float startSeconds = startMs / 1000;
        float endSeconds = endMs / 1000;
        // Truncates to whole seconds before converting. With startMs=1500 and endMs=4200 this gives
        // (long)(4.2-1.5)=2, so 2000 ms, while the ffmpeg -t argument below keeps 2.7.
        this.trimDuration = TimeUnit.SECONDS.toMillis((long) (endSeconds - startSeconds));
        // The selection counts as the whole file only when it starts at exactly 0 and endMs,
        // truncated to an int, equals duration. For example, with duration 8000, startMs 0 and
        // endMs 5000 it encodes, while startMs 0 and endMs 8000 goes to the resolution check.
        if (startSeconds != 0 || ((int) endMs) != this.duration) {
            this.outputPath = getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";
            // -ss comes before -i, so ffmpeg seeks in the input before decoding. -t is the
            // selected length in seconds: startMs 1500 and endMs 4200 give "-ss 1.5" and "-t 2.7".
            // scale=480:-2 sets the width to 480 and derives an even height that keeps the aspect
            // ratio. -y overwrites any existing output file.
            runFFmpegCommand(new String[]{"-ss", "" + startSeconds, "-y", "-i", videoPath, "-t", "" + ((endMs - startMs) / 1000), "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath});

        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            releaseRetriever(retriever);

            // Both tests must hold. 1920x1080 and 1080x1920 are both encoded; 1280x720 fails the
            // height test and 720x1280 fails the width test, so those are passed on as they are.
            if (width > 720 && height > 1079) { // 1080p
                this.outputPath = getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";
                runFFmpegCommand(new String[]{"-ss", "" + startSeconds, "-y", "-i", videoPath, "-t", "" + ((endMs - startMs) / 1000), "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath});
            } else {

                // No encode will run, so the dialog opened by onTrimStarted is closed here.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Both steps here pass the original videoPath, because nothing was encoded.
                if (Build.VERSION.SDK_INT >= 23) {

                    PendingAction.action = "VideoSpeedActivitytwo";
                    Intent intent = new Intent(getPackageName() + "." + PendingAction.action);
                    sendBroadcast(intent);

                } else {

                    PendingAction.action = "VideoViewActivitythree";
                    Intent intent = new Intent(getPackageName() + "." + PendingAction.action);
                    sendBroadcast(intent);

                }

            }
        }
    }

    /**
     * Handles a trim of the whole file, with no -ss or -t. It uses the same width and height rule
     * as onPositionChanged to decide whether to re-encode.
     */
    @Override
    public void onTrimRequested() {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        releaseRetriever(retriever);

        if (width > 720 && height > 1079) { // 1080p
            this.outputPath = getExternalFilesDir(null).getPath() + "/TRIM_" + System.currentTimeMillis() + ".mp4";
            // Same output settings as the ranged encode, applied to the whole input.
            String[] encodeCmd = {"-y", "-i", videoPath, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath};

            showProgressDialog();
            // With no range selected, the whole file's duration becomes trimDuration.
            trimDuration = MediaUtils.getDuration(this, Uri.parse(videoPath));

            //Call FFmpeg with encodeCmd
            runFFmpegCommand(encodeCmd);

        } else {

            // No dialog has been shown on this path; this only closes one left open earlier.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The "six" and "seven" steps make actionReceiver pass the untouched videoPath.
            if (Build.VERSION.SDK_INT >= 23) {

                PendingAction.action = "VideoSpeedActivitysix";
                Intent intent = new Intent(getPackageName() + "." + PendingAction.action);
                sendBroadcast(intent);

            } else {

                PendingAction.action = "VideoViewActivityseven";
                Intent intent = new Intent(getPackageName() + "." + PendingAction.action);
                sendBroadcast(intent);

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the fullscreen window flags before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smv_trimmer_activity);

        bannerContainer = findViewById(R.id.baannnerbottom);

        // Without a network the ad is never requested and its container is removed from the
        // layout.
        if (isNetworkAvailable()) { // If Internet
            loadNativeBannerAd();
            bannerContainer.setVisibility(View.VISIBLE); // Active
        } else {
            // No Internet
            bannerContainer.setVisibility(View.GONE); // Inactive
        }

        // The video to trim arrives as the data URI of the starting intent.
        sourceUri = getIntent().getData();
        trimmerView = findViewById(R.id.videotrimmer);
        if (trimmerView != null) {
            trimmerView.setMaxDuration(10000000);
            trimmerView.setOnTrimVideoListener(this);
            trimmerView.initialize(sourceUri, this);
            trimmerView.setVideoInformationVisibility(true);
        }

        // Without a file path there is nothing to trim: the user is told and the screen closes.
        String srcFileUrlStr = getRealPathFromUri(sourceUri);
        if (srcFileUrlStr != null) {
            this.videoPath = srcFileUrlStr;
            // The resolved path is parsed back into a Uri so that MediaUtils can read its
            // duration.
            this.duration = MediaUtils.getDuration(this, Uri.parse(srcFileUrlStr));
        } else {
            Toast.makeText(this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that exception is caught and logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            try {
                unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the same receiver once for each of the six step names, using the package-name
     * prefix that the senders add. Broadcasts only reach actionReceiver after this registration.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(getPackageName() + "." + "VideoSpeedActivitytwo");
        registerReceiver(actionReceiver, filter);

        IntentFilter filter2 = new IntentFilter(getPackageName() + "." + "VideoViewActivitythree");
        registerReceiver(actionReceiver, filter2);

        IntentFilter filter3 = new IntentFilter(getPackageName() + "." + "VideoSpeedActivityfive");
        registerReceiver(actionReceiver, filter3);

        IntentFilter filter4 = new IntentFilter(getPackageName() + "." + "VideoViewActivityfour");
        registerReceiver(actionReceiver, filter4);

        IntentFilter filter5 = new IntentFilter(getPackageName() + "." + "VideoSpeedActivitysix");
        registerReceiver(actionReceiver, filter5);

        IntentFilter filter6 = new IntentFilter(getPackageName() + "." + "VideoViewActivityseven");
        registerReceiver(actionReceiver, filter6);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // N a t i v e    B a n n e r    A d    F a c e b o o k   =================================================================================

    public final void loadNativeBannerAd() {

        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new com.facebook.ads.NativeBannerAd(this, getString(R.string.nativebanner_fb));
        // Only onAdLoaded changes the screen. A load error is just logged, and bannerContainer
        // keeps the visibility that onCreate gave it.
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("Nativebanner", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("Nativebanner", "Native ad failed to load: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("Nativebanner", "Native ad is loaded and ready to be displayed!");

                // Uses the field assigned above, which is the same object as the ad that triggered
                // this callback.
                displayNativeBannerAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("Nativebanner", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("Nativebanner", "Native ad impression logged!");
            }
        };

        // Request an ad
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

}

/*
 * Previews a chosen video at one of nine speeds and saves a copy at that speed. The slider sets
 * both the live VideoView speed and an FFmpeg argument list. The save button either forwards the
 * untouched source path (when that list is null) or runs FFmpeg into outputPath. Either way, the
 * hand-off is a broadcast to this activity's own receiver, which reads the shared static
 * PendingAction.action to choose which path to pass to SMV_SaveActivity before finishing. Playback
 * waits until a media scan of videoPath yields videoUri, and onPause/onResume carry position and
 * speed across interruptions.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_SaveActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_view.SMV_RangeSeekbar;

import java.io.File;
import java.util.Arrays;

import net.protyposis.android.mediaplayer.VideoView;

import unnamed.BaseActivity;
import unnamed.BitmapUtils;
import unnamed.ExecuteCallback;
import unnamed.FFmpegRunner;
import unnamed.LogCallback;
import unnamed.MediaUtils;
import unnamed.PendingAction;
import unnamed.Tooltip;
import unnamed.VideoPlayer;
import unnamed.VideoProcessor;
import unnamed.VideoProcessorFactory;

public class SMV_VideoViewActivity extends BaseActivity {

    public ImageView btn_save, cancel;
    /**
     * Read from the "VideoPath" extra in onCreate; it stays null when the intent carries no
     * extras.
     */
    public String videoPath;
    /**
     * Built once per onCreate from the external storage directory plus the current time in
     * milliseconds, so every slider choice in one session writes to the same file.
     */
    public String outputPath;


    /**
     * FFmpeg's arguments for the chosen speed. null marks "no re-encode needed"; the save button
     * and slider index 4 rely on it.
     */
    public String[] ffmpegCommand = null;

    public MediaController mediaController;
    public MediaController.MediaPlayerControl mediaPlayerControl;
    /**
     * Cached after the first successful load so that setupPlayer can reattach it on resume without
     * calling the processor factory again.
     */
    public VideoProcessor videoSource;
    public ProgressBar progressBar;
    /**
     * Last speed chosen on the slider; it is reapplied whenever the source is attached or playback
     * completes.
     */
    public float playbackSpeed;
    /**
     * Set to 0 in onCreate and updated only in onPause while playing; setupPlayer and the
     * completion loop both seek here.
     */
    public int playbackPosition;
    public Uri videoUri;
    public VideoView videoView;
    public ProgressDialog progressDialog;


    public static final String TAG = SMV_VideoViewActivity.class.getSimpleName();
    /**
     * Holds the last slider index handled; it is only read by the log line at the end of onSlide.
     */
    public float selectedIndex = 1;
    public SMV_RangeSeekbar rangeSeekbar;
    public View motionHint;
    /**
     * Launches SMV_SaveActivity for both save routes; it is registered in onResume for the
     * ".SaveActivityone" and ".SaveActivitytwo" actions.
     */
    public BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e("#bmn", String.valueOf(intent));
                return;
            }

            // The branch is picked from the static PendingAction.action, not from the intent's
            // action string; any other value does nothing.
            if (PendingAction.action.equals("SaveActivityone")) {
                Log.e("#iff", "iff");
                Intent i = new Intent(SMV_VideoViewActivity.this, SMV_SaveActivity.class);
                i.putExtra("VideoPath", videoPath);
                startActivity(i);
                finish();
                // Clearing the shared action after launching means a later broadcast cannot start
                // the save screen a second time.
                PendingAction.action = "";
            } else if (PendingAction.action.equals("SaveActivitytwo")) {
                Log.e("#else", "else");
                Intent i = new Intent(SMV_VideoViewActivity.this, SMV_SaveActivity.class);
                i.putExtra("VideoPath", outputPath);
                startActivity(i);
                finish();
                PendingAction.action = "";
            }
        }
    };

    /**
     * Tokens are passed to FFmpeg as separate arguments. Return code 0 is success and 255 is a
     * user cancel. Any other code closes the dialog and tells the user.
     */
    public void runFfmpeg(String[] command) {
        // Runs asynchronously, so the button handler returns at once with the progress dialog
        // showing; the dialog is closed only by this callback.
        FFmpegRunner.executeAsync(command, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                Log.e(TAG, "apply: " + returnCode);
                // On success, playback is paused and outputPath is scanned so it is indexed. The
                // receiver is then triggered with "SaveActivitytwo", which opens the save screen
                // with outputPath.
                if (returnCode == 0) {
                    videoView.pause();
                    scanFile(SMV_VideoViewActivity.this, new File(outputPath));
                    progressDialog.dismiss();
                    PendingAction.action = "SaveActivitytwo";
                    sendBroadcast(new Intent(getPackageName() + "." + PendingAction.action));

                } else if (returnCode == 255) {
                    Log.e(TAG, "Async command execution cancelled by user.");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(SMV_VideoViewActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                }
            }
        });

        Config.enableLogCallback(new LogCallback() {
        });
    }

    /**
     * Attaches all player listeners, then loads or reuses the video source. It is called both from
     * the scan callback in onCreate and from onResume whenever the view is not playing.
     */
    public final void setupPlayer() {
        videoView.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer videoPlayer) {
                // The spinner shown in onCreate stays up until the first prepare, and the media
                // controls stay disabled until then as well.
                progressBar.setVisibility(View.GONE);
                mediaController.setEnabled(true);
                videoPlayer.handlePrepared();
            }
        });
        videoView.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(SMV_VideoViewActivity.this, "Cannot play the video, see logcat for the detailed exception", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                mediaController.setEnabled(false);
                return true;
            }
        });
        videoView.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(VideoPlayer mediaPlayer, int what, int extra) {
                String infoName = "";
                // Only four info codes get a name; any other code is logged with an empty name.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        infoName = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        infoName = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        infoName = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        infoName = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                }
                Log.d(TAG, "onInfo " + infoName);
                return false;
            }
        });
        videoView.setOnSeekListener(new VideoPlayer.OnSeekListener() {
            @Override
            public void onSeek(VideoPlayer videoPlayer) {
                Log.d(TAG, "onSeek");
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnSeekCompleteListener(new VideoPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(VideoPlayer videoPlayer) {
                Log.d(TAG, "onSeekComplete");
                progressBar.setVisibility(View.GONE);
            }
        });
        videoView.setOnBufferingUpdateListener(new VideoPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(VideoPlayer videoPlayer, int percent) {
                Log.d(TAG, "onBufferingUpdate " + percent + "%");
            }
        });
        // Whether the source comes fresh from the factory or from the cache, this callback seeks
        // to the saved position, restores the saved speed and starts playback.
        VideoProcessorFactory.Callback callback = new VideoProcessorFactory.Callback() {
            @Override
            public void onSuccess(VideoProcessor videoProcessor) {
                videoSource = videoProcessor;
                videoView.setVideoSource(videoSource);
                videoView.seekTo(playbackPosition);
                videoView.setPlaybackSpeed(playbackSpeed);
                videoView.start();
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "error loading video", e);
            }
        };
        // The factory only runs while no source is cached; after the first success, resumes go
        // straight to onSuccess.
        if (videoSource == null) {
            VideoProcessorFactory.create(this, this.videoUri, callback);
        } else {
            callback.onSuccess(videoSource);
        }
        // Plays in a loop by seeking back to playbackPosition at the end, which is 0 unless the
        // activity was paused mid-play.
        videoView.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer mediaPlayer) {
                videoView.seekTo(playbackPosition);
                videoView.setPlaybackSpeed(playbackSpeed);
                videoView.start();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Passes videoPath to deleteTempFile before the default back handling, then plays the
        // slide-out transition; the cancel button also ends up here.
        deleteTempFile(videoPath);
        super.onBackPressed();
        overridePendingTransition(R.anim.smv_slide_from_left, R.anim.smv_slide_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags must be set before the content view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smv_activityvideoview);

        TextView txt_title = findViewById(R.id.txt_videoMotionTitle);
        txt_title.setTypeface(getAppTypeface());

        videoView = findViewById(R.id.vv);
        progressBar = findViewById(R.id.progress);
        // The VideoView itself serves as the control interface that drives the MediaController.
        mediaPlayerControl = videoView;
        mediaController = new MediaController(this);
        mediaController.setAnchorView(findViewById(R.id.container));
        mediaController.setMediaPlayer(mediaPlayerControl);
        mediaController.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
        }

        // Player setup waits for the media scan to return a content Uri for videoPath. That Uri
        // (or the file's own Uri when the scanner gives none) becomes videoUri and is what the
        // processor factory loads.
        MediaScannerConnection.scanFile(SMV_VideoViewActivity.this, new String[]{videoPath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("onScanCompleted", path);
                        // Falls back to a file Uri built from the scanned path when the scanner
                        // returns no content Uri.
                        videoUri = uri != null ? uri : Uri.fromFile(new File(path));
                        setupPlayer();
                    }
                });
        // Defaults applied at creation; they match slider index 4, which uses normal speed and no
        // re-encode.
        playbackPosition = 0;
        playbackSpeed = 1;

        outputPath = Environment.getExternalStorageDirectory() + "/VideoMotion/Video/VID_" + System.currentTimeMillis() + ".mp4";
        MediaUtils.getDuration(this, Uri.parse(videoPath));
        rangeSeekbar = findViewById(R.id.rangeseekbar);
        // Each index from 0 to 8 sets the preview speed, the saved playbackSpeed and the FFmpeg
        // arguments together; any other index changes nothing but is still logged.
        rangeSeekbar.setOnSlideListener(new SMV_RangeSeekbar.OnSlideListener() {
            @Override
            public void onSlide(int index) {
                if (index == 0) {
                    // If setPlaybackSpeed throws here, selectedIndex has already become 0 but
                    // playbackSpeed and ffmpegCommand keep their previous values, and the log line
                    // is skipped.
                    try {
                        selectedIndex = index;
                        videoView.setPlaybackSpeed(0.1f);
                        playbackSpeed = 0.1f;
                        // setpts=8.0 matches the audio's 0.5 × 0.5 × 0.5 = 0.125 tempo.
                        ffmpegCommand = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=8.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (index == 1) {
                    videoView.setPlaybackSpeed(0.25f);
                    playbackSpeed = 0.25f;
                    selectedIndex = index;
                    // setpts=6.0 matches the audio's 0.5 × 0.5 × 0.6667 tempo.
                    ffmpegCommand = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6667[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 2) {
                    videoView.setPlaybackSpeed(0.5f);
                    playbackSpeed = 0.5f;
                    selectedIndex = index;
                    // setpts=4.0 makes the video four times as long, and two atempo=0.5 stages
                    // give 0.5 × 0.5 = 0.25, so the audio also lasts four times as long.
                    ffmpegCommand = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 3) {
                    videoView.setPlaybackSpeed(0.75f);
                    playbackSpeed = 0.75f;
                    selectedIndex = index;
                    // setpts=2.0 doubles the video length, and a single atempo=0.5 doubles the
                    // audio length to match.
                    ffmpegCommand = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 4) {
                    // The null command makes the save button skip FFmpeg and pass the original
                    // videoPath on.
                    selectedIndex = index;
                    ffmpegCommand = null;
                    videoView.setPlaybackSpeed(1.0f);
                    playbackSpeed = 1.0f;
                } else if (index == 5) {
                    selectedIndex = index;
                    videoView.setPlaybackSpeed(1.5f);
                    playbackSpeed = 1.5f;
                    // The faster presets start with -y, so FFmpeg overwrites an existing file at
                    // outputPath without prompting. Here setpts=0.5 halves the video length and
                    // atempo=2.0 halves the audio length.
                    ffmpegCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 6) {
                    videoView.setPlaybackSpeed(2.0f);
                    playbackSpeed = 2.0f;
                    selectedIndex = index;
                    // setpts=0.25 gives a quarter of the length, matching the audio's 2.0 × 2.0 =
                    // 4.0 tempo; each atempo stage stays within 0.5 to 2.0, so larger factors are
                    // chained.
                    ffmpegCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 7) {
                    videoView.setPlaybackSpeed(2.5f);
                    playbackSpeed = 2.5f;
                    selectedIndex = index;
                    // setpts=0.1667 matches the audio's 2.0 × 2.0 × 1.5 = 6.0 tempo.
                    ffmpegCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.1667*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=1.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 8) {
                    videoView.setPlaybackSpeed(3.0f);
                    playbackSpeed = 3.0f;
                    selectedIndex = index;
                    // setpts=0.125 matches the audio's 2.0 × 2.0 × 2.0 = 8.0 tempo.
                    ffmpegCommand = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.125*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                }
                // Runs for every index, including unmatched ones, and shows the command that the
                // next save would use.
                Log.e(TAG, "Speed and Command: " + selectedIndex + "   " + Arrays.toString(ffmpegCommand));
            }
        });

        btn_save = findViewById(R.id.motion_effect_toolbar_btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // A null command means no re-encode is needed, so the receiver is told to open
                    // the save screen with the source path directly.
                    if (ffmpegCommand == null) {
                        PendingAction.action = "SaveActivityone";
                        sendBroadcast(new Intent(getPackageName() + "." + PendingAction.action));
                        return;
                    }
                    if (ffmpegCommand.length != 0) {
                        // progressDialog is assigned later in onCreate, but a click can only come
                        // after onCreate returns, so it is set by then.
                        progressDialog.show();
                        runFfmpeg(ffmpegCommand);
                        return;
                    }
                    // Reached only for a non-null but zero-length argument array.
                    Toast.makeText(SMV_VideoViewActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancel = findViewById(R.id.motion_effect_toolbar_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Not cancelable, so the dialog stays until the FFmpeg callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

        motionHint = getWindow().getDecorView().findViewById(R.id.motionhint);

        Tooltip.Builder builder = new Tooltip.Builder(getApplicationContext());
        builder.anchorView(motionHint);
        builder.gravity(Gravity.TOP);
        builder.setOnTop(true);
        builder.setClippingEnabled(false);
        builder.setRounded(true);
        builder.showArrow(true);
        builder.animated(true);
        builder.animationDuration(500);
        builder.animationPadding(BitmapUtils.dpToPx(this, 5));
        builder.contentView(R.layout.smv_tooltip_custom);
        builder.typeface(getAppTypeface());
        // The hint tooltip is shown once per creation and closes on whichever comes first: the
        // next button or the timer.
        Tooltip tooltip = builder.build();

        View nextButton = tooltip.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });
        tooltip.show();
        // Ticks every 100 ms do nothing; only the finish after 5000 ms matters. The isShowing
        // check keeps it from dismissing twice if the button already closed the tooltip.
        new CountDownTimer(5000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        }.start();


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped because it throws if the receiver is not currently registered.
        if (saveReceiver != null) {
            try {
                unregisterReceiver(saveReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only while playing, so a second pause keeps the earlier value.
        if (videoView.isPlaying()) {
            playbackPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds player state after an interruption; with a cached source this resumes at the
        // saved position and speed.
        if (!videoView.isPlaying()) {
            setupPlayer();
        }

        // The receiver is registered on every resume so that the save broadcasts sent by the
        // button and by runFfmpeg reach it.
        registerReceiver(saveReceiver, new IntentFilter(getPackageName() + ".SaveActivityone"));
        registerReceiver(saveReceiver, new IntentFilter(getPackageName() + ".SaveActivitytwo"));
    }
}

/*
 * Lets the user pick a speed step for a video, previews it by changing the on-screen player's
 * rate, and on save either re-encodes the clip with FFmpeg or passes the untouched source path to
 * SMV_SaveActivity. The seek bar's slide listener writes the shared fields speed, selectedIndex
 * and command. applyPreviewSpeed and the save button read those fields later, so what gets saved
 * depends only on the last slide. onCreate wires views and ads and then calls setupVideoPlayback,
 * whose onPrepared callback stores the MediaPlayer that applyPreviewSpeed needs before it can
 * change anything. A native banner fills the bottom container when a network is up, and a loaded
 * interstitial can be shown before moving on along the unchanged-speed path.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.dalsalix.connector.SlowMotionVideoMaker.R;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_view.SMV_RangeSeekbar;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_view.SMV_VTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BaseActivity;
import unnamed.MediaUtils;
import unnamed.Tooltip;
import unnamed.BitmapUtils;
import unnamed.ExecuteCallback;
import unnamed.FFmpegRunner;
import unnamed.LogCallback;

public class SMV_VideoSpeedActivity extends BaseActivity {
    public static final String TAG = SMV_VideoSpeedActivity.class.getSimpleName();
    public ImageView cancelButton;
    public VideoView videoView;
    public ImageView saveButton;
    /**
     * Source path read from the "VideoPath" extra; it feeds the preview, is the FFmpeg input of
     * every command, and is forwarded as is when command is null.
     */
    public String videoPath;
    public View hintView;
    /**
     * Built once in onCreate with the current time in milliseconds, so each visit gets its own
     * file name; every non-null command writes to this path.
     */
    public String outputPath;
    /**
     * Preview playback rate, 1.0 until the first slide; applyPreviewSpeed pushes it into
     * mediaPlayer.
     */
    public float speed;
    /**
     * Null until the first onPrepared; while null, applyPreviewSpeed returns without doing
     * anything.
     */
    public MediaPlayer mediaPlayer;
    public SMV_RangeSeekbar rangeSeekBar;
    /**
     * Starts null, so saving without touching the slider takes the unchanged-speed path.
     */
    public String[] command = null;
    /**
     * Last slider index; it is only written and logged.
     */
    public float selectedIndex = 1f;
    public Dialog progressDialog;
    /**
     * Static so the progress text can be reached without an activity instance; onDestroy clears
     * it.
     */
    public static SMV_VTextView progressText;
    public LinearLayout bannerContainer;
    public InterstitialAd interstitialAd;

    public LinearLayout nativeAdView;
    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdLayout;
    /**
     * Created by showLoadingDialog and dismissed by the delayed runnable in the save handler just
     * before the interstitial is shown.
     */
    public AlertDialog adDialog;
    public RelativeLayout surfaceLayout;

    /**
     * Runs the command asynchronously and reports back through apply. The callback dismisses
     * progressDialog in all three outcomes, so the save handler must assign and show that dialog
     * before calling this.
     */
    public void runFfmpegCommand(String[] command) {
        FFmpegRunner.executeAsync(command, new ExecuteCallback() {


            @Override
            public void apply(long executionId, int returnCode) {
                Log.e(TAG, "apply: " + returnCode);
                // 0: success, 255: cancelled, any other code: failed
                if (returnCode == 0) {

                    // The preview is paused before the activity hands outputPath to
                    // SMV_SaveActivity and finishes.
                    videoView.pause();
                    deleteTempFile(videoPath);
                    progressDialog.dismiss();
                    Intent intent = new Intent(SMV_VideoSpeedActivity.this, SMV_SaveActivity.class);
                    intent.putExtra("VideoPath", outputPath);
                    startActivity(intent);
                    finish();
                    // Called after finish so the slide animation applies to this exit.
                    overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);
                } else if (returnCode == 255) {
                    Log.e(TAG, "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(SMV_VideoSpeedActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                }
            }
        });

        Config.enableLogCallback(new LogCallback() {
        });

    }

    /**
     * Called from the native ad's onAdLoaded. It inflates the banner layout into
     * native_banner_ad_container, fills its texts and registers it for clicks. unregisterView
     * comes first so the ad is bound only to the newly inflated view.
     */
    public final void inflateNativeBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // attachToRoot is false, so the view is added explicitly on the next line.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.smv_native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(nativeAdView);

        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeBannerAd, nativeAdLayout);
        // Clearing the container first keeps exactly one AdOptionsView in it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView advertiserName = nativeAdView.findViewById(R.id.native_ad_title);
        TextView socialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);

        MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // there is no call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        advertiserName.setText(nativeBannerAd.getAdvertiserName());

        socialContext.setText(nativeBannerAd.getAdSocialContext());

        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button take clicks; the icon is passed separately
        // as the media view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(advertiserName);
        clickableViews.add(nativeAdCallToAction);

        nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
    }

    @Override
    public void onBackPressed() {
        // deleteTempFile is called with the source path before leaving; the cancel button also
        // routes through here.
        deleteTempFile(videoPath);
        super.onBackPressed();
        overridePendingTransition(R.anim.smv_slide_from_left, R.anim.smv_slide_to_right);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView so the window starts
        // without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smv_video_speed_activity);
        ((TextView) findViewById(R.id.txt_videoMotionTitle)).setTypeface(getAppTypeface());
        bannerContainer = findViewById(R.id.baannnerbottom);
        // The banner is requested only when a network is active or connecting; otherwise its
        // container is GONE and takes no space.
        if (isNetworkAvailable()) {
            loadNativeBannerAd();
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

        // The interstitial is requested regardless of network, so isAdLoaded can be checked when
        // the user saves.
        loadInterstitialAd();

        videoView = findViewById(R.id.videoview);
        surfaceLayout = findViewById(R.id.layout_surface_view);
        // Without extras, videoPath stays null.
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
        }
        speed = 1.0F;
        outputPath = Environment.getExternalStorageDirectory() + "/VideoMotion/Video/VID_" + System.currentTimeMillis() + ".mp4";
        MediaUtils.getDuration(this, Uri.parse(videoPath));

        rangeSeekBar = findViewById(R.id.rangeseekbar);
        // Each index from 0 to 8 sets a preview speed and a matching FFmpeg command; any other
        // index changes nothing and is only logged.
        rangeSeekBar.setOnSlideListener(new SMV_RangeSeekbar.OnSlideListener() {
            @Override
            public void onSlide(int index) {

                // mediaPlayer is assigned only in onPrepared; a slide before that sets the speed
                // that onPrepared applies.
                if (index == 0) {

                    try {

                        // If anything in this block throws IllegalArgumentException, the listener
                        // returns before the log line runs.
                        selectedIndex = index;
                        speed = 0.1f;
                        applyPreviewSpeed();

                        // Each setpts factor multiplies every frame timestamp, so setpts=8.0*PTS
                        // turns a 10 s clip into 80 s. Each atempo factor stays within 0.5 to 2.0,
                        // so slower audio is built by chaining: 0.5 × 0.5 × 0.5 = 0.125 of the
                        // original tempo.
                        command = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=8.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return;
                    }

                } else if (index == 1) {
                    speed = 0.25f;
                    applyPreviewSpeed();
                    selectedIndex = index;

                    // setpts=6.0 with atempo 0.5 × 0.5 × 0.6667: a 10 s clip becomes 60 s.
                    command = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6667[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

                } else if (index == 2) {
                    // setpts=4.0 with atempo 0.5 × 0.5 = 0.25: a 10 s clip becomes 40 s. Every
                    // command encodes mpeg4 video at 2097k and 60 fps.
                    speed = 0.5f;
                    applyPreviewSpeed();
                    selectedIndex = index;
                    command = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 3) {
                    // setpts=2.0 with a single atempo 0.5: a 10 s clip becomes 20 s.
                    speed = 0.75f;
                    applyPreviewSpeed();
                    selectedIndex = index;
                    command = new String[]{"-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 4) {

                    // null is the sentinel that tells the save handler to skip FFmpeg and pass
                    // the source file on unchanged.
                    selectedIndex = index;
                    command = null;
                    speed = 1.0f;
                    applyPreviewSpeed();
                } else if (index == 5) {
                    selectedIndex = index;
                    speed = 1.5f;
                    applyPreviewSpeed();

                    // The faster commands start with "-y", which lets FFmpeg overwrite an existing
                    // output file. setpts=0.5 with atempo 2.0: a 10 s clip becomes 5 s.
                    command = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 6) {

                    speed = 2.0f;
                    applyPreviewSpeed();
                    selectedIndex = index;
                    // setpts=0.25 with atempo 2.0 × 2.0 = 4.0: a 10 s clip becomes 2.5 s.
                    command = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 7) {
                    speed = 2.5f;
                    applyPreviewSpeed();
                    selectedIndex = index;
                    // setpts=0.1667 with atempo 2.0 × 2.0 × 1.5 = 6.0: a 10 s clip becomes 1.7 s.
                    command = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.1667*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=1.5[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                } else if (index == 8) {
                    speed = 3.0f;
                    applyPreviewSpeed();
                    selectedIndex = index;
                    // setpts=0.125 with atempo 2.0 × 2.0 × 2.0 = 8.0: a 10 s clip becomes 1.25 s.
                    command = new String[]{"-y", "-i", videoPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.125*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};
                }
                // This runs for every index, including those that match no branch.
                Log.e(TAG, "Speed and Command: " + selectedIndex + "   " + Arrays.toString(command));

            }
        });
        saveButton = findViewById(R.id.motion_effect_toolbar_btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // null means normal speed: no encoding runs and the original videoPath goes
                    // to SMV_SaveActivity.
                    if (command == null) {
                        // With an ad ready, a loading dialog is shown for 3000 ms and navigation
                        // waits until the ad is dismissed. Without one, navigation happens at
                        // once.
                        if (interstitialAd.isAdLoaded()) {
                            showLoadingDialog();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The ad's state is checked again because it is read only
                                    // after the 3 s delay.
                                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                        interstitialAd.loadAd(interstitialAd
                                                .buildLoadAdConfig()
                                                .withAdListener(new InterstitialAdListener() {
                                                    @Override
                                                    public void onInterstitialDisplayed(Ad ad) {

                                                    }

                                                    @Override
                                                    public void onInterstitialDismissed(Ad ad) {
                                                        // On this path, SMV_SaveActivity starts only when
                                                        // the interstitial is dismissed, and it receives the
                                                        // source path rather than outputPath.
                                                        Intent intent = new Intent(SMV_VideoSpeedActivity.this, SMV_SaveActivity.class);
                                                        intent.putExtra("VideoPath", videoPath);
                                                        startActivity(intent);
                                                        finish();
                                                        overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);
                                                    }

                                                    @Override
                                                    public void onError(Ad ad, AdError adError) {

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
                                                })
                                                .build());
                                        // The loading dialog is closed before the ad is shown so
                                        // it is not left behind the ad.
                                        adDialog.dismiss();
                                        interstitialAd.show();
                                    }

                                }
                            }, 3000);

                        } else {
                            Intent intent = new Intent(SMV_VideoSpeedActivity.this, SMV_SaveActivity.class);
                            intent.putExtra("VideoPath", videoPath);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);
                        }
                        // The return keeps the unchanged-speed path from reaching the FFmpeg
                        // branch below.
                        return;
                    }
                    // Each argument, paths included, goes to FFmpeg whole.
                    if (command.length != 0) {
                        // The dialog cannot be cancelled by the user; it stays up until
                        // runFfmpegCommand's callback dismisses it.
                        progressDialog = new Dialog(SMV_VideoSpeedActivity.this, R.style.ThemeWithCorners);
                        progressDialog.setContentView(R.layout.smv_progress_withads_dialog);
                        progressDialog.setCancelable(false);
                        // The static field points at this dialog's text view and is reset to empty
                        // text for each run.
                        progressText = progressDialog.findViewById(R.id.txtProgress);
                        progressText.setText("");
                        progressDialog.show();

                        runFfmpegCommand(command);
                    } else {
                        // An empty array is reported with a toast and nothing runs.
                        Toast.makeText(SMV_VideoSpeedActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception in the handler is only printed, so the user sees no message.
                    e.printStackTrace();
                }

            }
        });

        cancelButton = findViewById(R.id.motion_effect_toolbar_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // A modal hint tooltip is anchored to the motionhint view above it. It closes on an
        // outside touch, on its next button, or when the 5 s timer below ends.
        hintView = getWindow().getDecorView().findViewById(R.id.motionhint);
        Tooltip.Builder builder = new Tooltip.Builder(getApplicationContext());
        builder.anchorView(hintView);
        builder.gravity(Gravity.TOP);
        builder.dismissOnOutsideTouch(true);
        builder.dismissOnInsideTouch(false);
        builder.modal(true);
        builder.showArrow(true);
        builder.animated(true);
        builder.animationDuration(500L);
        builder.animationPadding(BitmapUtils.dpToPx(this, 5));
        builder.contentView(R.layout.smv_tooltip_custom);
        builder.typeface(getAppTypeface());

        final Tooltip tooltip = builder.build();
        tooltip.show();
        View nextButton = tooltip.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        });
        // 5000 ms in total with 100 ms ticks; the ticks do nothing, and only onFinish closes the
        // tooltip if it is still showing.
        new CountDownTimer(5000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (tooltip.isShowing()) {
                    tooltip.dismiss();
                }
            }
        }.start();

        // Called last, after surfaceLayout is assigned, because onPrepared reads that layout's
        // size.
        setupVideoPlayback();


    }

    @Override
    public void onDestroy() {
        // The ads are destroyed before super.onDestroy.
        if (interstitialAd != null) {
            // Both ads are released here; each was created only if its load method ran.
            interstitialAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        // Clearing the static reference keeps the destroyed dialog's view from being held past
        // this activity.
        progressText = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview pauses when the activity leaves the foreground; onResume sets it up again.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whenever the preview is not playing, the path and listeners are set again, so onPrepared
        // reapplies the chosen speed and restarts playback.
        if (!videoView.isPlaying()) {
            setupVideoPlayback();

        }
    }

    /**
     * Loads videoPath into the VideoView. When it is prepared, the view is sized to fit
     * surfaceLayout while keeping the video's aspect ratio, and the stored speed is applied.
     * Playback loops by restarting on completion.
     */
    public final void setupVideoPlayback() {
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Example: a 1920×1080 video (ratio 1.78) in a 1080×1440 surface (ratio 0.75) is
                // wider, so it takes width 1080 and height 1080 / 1.78 ≈ 607.
                float videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                int screenWidth = surfaceLayout.getWidth();
                int screenHeight = surfaceLayout.getHeight();
                float screenRatio = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoRatio > screenRatio) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoRatio);
                } else {
                    lp.width = (int) ((float) screenHeight * videoRatio);
                    lp.height = screenHeight;
                }

                // The player is stored before applyPreviewSpeed so a speed chosen before
                // preparation takes effect now.
                SMV_VideoSpeedActivity.this.mediaPlayer = mediaPlayer;
                applyPreviewSpeed();
                videoView.setLayoutParams(lp);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                SMV_VideoSpeedActivity.this.mediaPlayer = mediaPlayer;
                // Restarting on completion makes the preview loop at the speed already set on the
                // player.
                mediaPlayer.start();
            }
        });
    }

    /**
     * Plays the prepared preview at the chosen speed. Before the preview is prepared, and when the
     * device rejects the speed, the preview keeps its speed; the FFmpeg command is set either way.
     */
    public final void applyPreviewSpeed() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // The current parameters are read and only their speed is changed, so the other
            // playback settings carry over.
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable() {
        // Counts a network that is still connecting as available.
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Creates the interstitial and requests it with a listener. The listener requests a fresh ad
     * each time one is dismissed, so a later save can show another, and it logs load errors with
     * their code.
     */
    public final void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                interstitialAd.loadAd();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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
                        })
                        .build());
        interstitialAd.loadAd();
    }

    public final void loadNativeBannerAd() {
        // The native banner is built with this activity as context; its listener inflates the
        // banner only in onAdLoaded and otherwise just logs.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.nativebanner_fb));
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
                // Show the ad
                inflateNativeBannerAd(nativeBannerAd);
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
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Shows a non-cancellable dialog with an animated GIF while the interstitial's 3 s delay runs;
     * it is stored in adDialog so the delayed runnable can dismiss it.
     */
    public void showLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.smv_dialog_ad, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        ((GifView) dialogView.findViewById(R.id.gifView)).setImageResource(R.mipmap.ad);
        adDialog = builder.create();
        Window window = adDialog.getWindow();
        // The transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.setCancelable(false);
        adDialog.show();
    }
}

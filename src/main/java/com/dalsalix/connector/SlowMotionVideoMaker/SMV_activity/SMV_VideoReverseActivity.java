/*
 * Previews the video passed in the "VideoPath" extra in a looping VideoView sized to fit its
 * container. The save button returns RESULT_OK with a boolean "REVERSETYPE" extra taken from the
 * audio checkbox. It also loads Audience Network ads: a native banner put into the bottom bar,
 * requested only when a network is connected, and an interstitial that reloads after each
 * dismissal. Playback is started 500 ms after onCreate by startPlayback, which sizes the view once
 * the player is prepared. Both ads are destroyed in onDestroy.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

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

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.MediaUtils;

public class SMV_VideoReverseActivity extends BaseActivity {


    public LinearLayout bannerBottomLayout;
    public VideoView videoView;
    public CheckBox audioCheckBox;
    public RelativeLayout surfaceLayout;
    public LinearLayout adLayout;
    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdContainer;
    public InterstitialAd interstitialAd;

    public String videoPath = null;


    public final void showNativeBanner(NativeBannerAd nativeBannerAd) {
        // Drops any earlier click registration before the ad is bound to a new layout.
        nativeBannerAd.unregisterView();

        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without attaching so the next line adds it. Each call adds another layout to
        // the container.
        adLayout = (LinearLayout) inflater.inflate(R.layout.smv_native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(adLayout);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        // The options view is put first in its container, which is emptied beforehand so only one
        // is shown.
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeBannerAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks; the icon view is passed
        // to the ad separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(adLayout, nativeAdIconView, clickableViews);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; a network that is still connecting counts as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void loadInterstitialAd() {
        // The placement ID comes from a string resource.
        interstitialAd = new InterstitialAd(getApplicationContext(), this.getResources().getString(R.string.interstitial_fb));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Loads a new interstitial after each dismissal so another is ready.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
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


        };
        // The listener is attached through the load config. onError only logs, so a failed load
        // leaves the ad unloaded.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());


        interstitialAd.loadAd();
    }

    public final void loadNativeBannerAd() {
        // The placement ID comes from a string resource. The banner is shown only from onAdLoaded.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.nativebanner_fb));

        // Set a listener to get notified on changes or when the native ad is clicked.
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Video has finished downloading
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
                // The banner is inflated and bound only once the ad data has arrived.
                showNativeBanner(nativeBannerAd);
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

        // Initiate a request to load an ad.
        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smv_video_reverse_activity);


        bannerBottomLayout = (LinearLayout) findViewById(R.id.baannnerbottom);
        // Without a network no banner is requested, and GONE removes the bottom bar's space from
        // the layout.
        if (isNetworkAvailable()) {
            loadNativeBannerAd();
            bannerBottomLayout.setVisibility(View.VISIBLE);
        } else {
            bannerBottomLayout.setVisibility(View.GONE);
        }

        loadInterstitialAd();
        getSubFolder(getAppFolder("VideoMotion"), "Video");
        surfaceLayout = (RelativeLayout) findViewById(R.id.layout_surface_view);
        videoView = (VideoView) findViewById(R.id.edit1videoview);

        audioCheckBox = (CheckBox) findViewById(R.id.rev_audio_video);

        // Without extras, videoPath stays null and setVideoPath receives null.
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
            Uri uri = Uri.parse(videoPath);
            MediaUtils.getDuration(SMV_VideoReverseActivity.this, uri);
        }

        ((TextView) findViewById(R.id.video_reverse_Title)).setTypeface(getAppTypeface());

        // Playback is deferred 500 ms past onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        }, 500);

        ((ImageView) findViewById(R.id.video_reverse_toolbar_btn_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.video_reverse_toolbar_btn_save)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses playback before this screen finishes.
                videoView.pause();
                Intent intent = new Intent();
                // REVERSETYPE is true only when the audio checkbox is checked; the caller reads it
                // from the result intent.
                if (audioCheckBox.isChecked()) {
                    intent.putExtra("REVERSETYPE", true);
                } else {
                    intent.putExtra("REVERSETYPE", false);
                }
                setResult(RESULT_OK, intent);
                finish();
                // Called after finish so the slide animation applies to the closing transition.
                overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);

            }
        });


    }

    public final void startPlayback() {
        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the preview playing until the user leaves.
                mp.setLooping(true);

                // Fits the video inside surfaceLayout while keeping its aspect ratio. For example,
                // a 1920x1080 video (ratio 1.78) in a 1080x1500 container (ratio 0.72) is wider,
                // so it becomes 1080 by 607. A 720x1280 video (ratio 0.5625) in the same container
                // becomes 843 by 1500.
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                int screenWidth = surfaceLayout.getWidth();
                int screenHeight = surfaceLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;

                // Get the SurfaceView layout parameters
                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }

                // The new size is applied before start so the first frames play at the fitted
                // size.
                videoView.setLayoutParams(lp);

                videoView.start();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the ads so they do not outlive the activity.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }
}

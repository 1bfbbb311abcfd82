/*
 * Lets the user pick one of thirty overlay images to lay over a looping preview of an incoming
 * video, then writes the chosen image, scaled to the video's frame size, as a PNG and returns its
 * path as the activity result. onCreate reads the "VideoPath" extra, builds a thumbnail, starts
 * playback after a short delay, reads width, height and rotation metadata, and then builds the
 * grid. Tapping a grid item stores the index in selectedFilterIndex and VideoSize.selectedFilter
 * and sizes the overlay to the image. The tick button reads that index together with the metadata
 * fields to produce the output. A native banner ad is requested only when a network is reported.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.dalsalix.connector.SlowMotionVideoMaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.FilterAdapter;
import unnamed.VideoSize;
import unnamed.MediaUtils;

public class SMV_FilterActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SMV_FilterActivity.class.getSimpleName();
    /**
     * -1 means no filter chosen yet; the tick handler refuses to produce output while it holds
     * this value, and a grid tap replaces it with the tapped position.
     */
    public int selectedFilterIndex =-1;

    public VideoView videoView;
    public int screenHeight;
    public int screenWidth;
    public ImageView backImage;
    public ImageView tickImage;
    public ImageView overlayImage;
    public GridView filterGridView;
    public FilterAdapter filterAdapter;
    /**
     * Drawable ids of the overlay images; a grid position is used directly as an index into this
     * array, both in the click listener and in the tick handler.
     */
    public Integer[] filterImageIds = {R.drawable.smv_image1, R.drawable.smv_image2, R.drawable.smv_image3, R.drawable.smv_image4, R.drawable.smv_image5, R.drawable.smv_image6, R.drawable.smv_image7,
            R.drawable.smv_image8, R.drawable.smv_image9, R.drawable.smv_image10, R.drawable.smv_image11, R.drawable.smv_image12, R.drawable.smv_image13, R.drawable.smv_image14,
            R.drawable.smv_image15, R.drawable.smv_image16, R.drawable.smv_image17, R.drawable.smv_image18, R.drawable.smv_image19, R.drawable.smv_image20, R.drawable.smv_image21,
            R.drawable.smv_image22, R.drawable.smv_image23, R.drawable.smv_image24, R.drawable.smv_image25, R.drawable.smv_image26, R.drawable.smv_image27, R.drawable.smv_image28,
            R.drawable.smv_image29, R.drawable.smv_image30};
    public String cachedImagePath = null;
    public Bitmap thumbnail = null;
    public String videoPath = null;
    /**
     * Filled by readVideoMetadata; the tick handler scales the chosen image to these dimensions
     * and swaps them when rotation is 90 or 270.
     */
    public int videoHeight;
    public int videoWidth;
    public String rotation;
    /**
     * Set only after the output PNG is written; onBackPressed passes it to deleteTempFile along
     * with cachedImagePath.
     */
    public String filterImagePath = null;

    public NativeBannerAd nativeBannerAd;
    public LinearLayout adLayout;
    public NativeAdLayout nativeAdContainer;
    public LinearLayout bottomBannerContainer;


    /**
     * Must run after onCreate has set screenHeight, screenWidth and thumbnail, since they are
     * handed to the adapter when it is constructed.
     */
    public final void initFilterGrid() {
        filterAdapter = new FilterAdapter(SMV_FilterActivity.this, filterImageIds, screenHeight, screenWidth, thumbnail);

        filterGridView.setAdapter(filterAdapter);

        // One column per image lays every item out in a single row; sideways room comes from the
        // width given to the grid in setupViews.
        filterGridView.setNumColumns(filterImageIds.length);

        filterGridView.setOnItemClickListener(new FilterItemClickListener());
    }


    /**
     * Parses height and width as integers and keeps rotation as text; String.valueOf turns a
     * missing rotation entry into the string "null" rather than a null reference.
     */
    public final void readVideoMetadata(String videoPath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(videoPath);

            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            rotation = String.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // On failure the exception is only printed: fields assigned before the failing call
            // keep their new values and later ones keep their old values.
            retriever.release();

        } catch (IllegalArgumentException | IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Called from the load listener once the ad has loaded. Inflates the banner layout into the
     * native_banner_ad_container view, fills title, social context, sponsored label and
     * call-to-action from the ad, and registers only the title and the call-to-action as
     * clickable, with the MediaView as the icon.
     */
    public final void renderNativeAd(NativeBannerAd ad) {

        // Clears any earlier view registration before the views are registered again at the end of
        // this method.
        ad.unregisterView();

        nativeAdContainer = findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        adLayout = (LinearLayout) inflater.inflate(R.layout.smv_native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(adLayout);


        RelativeLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), ad, nativeAdContainer);
        // removeAllViews followed by addView at index 0 leaves the options view as the container's
        // only child.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);


        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        ad.registerViewForInteraction(adLayout, nativeAdIconView, clickableViews);
    }

    /**
     * Binds views and click listeners, sets VideoSize.selectedFilter to -1 so the shared value
     * starts at no filter for this screen, and schedules playback of path on a handler.
     */
    public final void setupViews(final String path) {
        VideoSize.selectedFilter = -1;

        TextView txtTitle = findViewById(R.id.video_filter_txt_Tile);
        txtTitle.setTypeface(getAppTypeface());

        TextView txtFilter = findViewById(R.id.txt_select_filter_effect);

        txtFilter.setTypeface(getAppTypeface());


        videoView = findViewById(R.id.mVideoView);
        filterGridView = findViewById(R.id.filer_gridview);
        backImage = findViewById(R.id.back_image);
        tickImage = findViewById(R.id.tick_image);
        overlayImage = findViewById(R.id.overlay_iv);

        final Handler handler = new Handler();
        Runnable startVideo = new Runnable() {
            @Override
            public void run() {

                videoView.setVideoURI(Uri.parse(path));
                videoView.setOnPreparedListener(new VideoPreparedListener());
                videoView.requestFocus();
                videoView.start();
            }
        };
        // Playback starts 500 ms later; the prepared listener attached inside the runnable is what
        // turns on looping and sizes the view to the video.
        handler.postDelayed(startVideo, 500);

        backImage.setOnClickListener(this);
        tickImage.setOnClickListener(this);

        ViewGroup.LayoutParams params = filterGridView.getLayoutParams();
        // Each image gets a fifth of the screen width, with room for three extra slots; e.g. a
        // 1080 px wide screen gives 216 px per slot and 216 × 33 = 7128 px.
        params.width = ((int) (screenWidth * 0.20)) * (filterImageIds.length + 3);
    }

    /**
     * Returns true when the active network is connected or still connecting; no active network at
     * all counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds the ad from the unit id in the nativebanner_fb string resource and starts an
     * asynchronous load; rendering happens only in onAdLoaded, so on error the listener just logs.
     */
    public final void loadNativeAd() {
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.nativebanner_fb));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("Nativebanner", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Nativebanner", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Nativebanner", "Native ad is loaded and ready to be displayed!");

                renderNativeAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Nativebanner", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Nativebanner", "Native ad impression logged!");
            }
        };

        nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());

    }

    /**
     * Grid taps: the position becomes the selected index, the overlay shows the tapped image, and
     * the overlay and video view receive the same fitted size so the image covers the video area.
     */
    public class FilterItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedFilterIndex = position;
            VideoSize.selectedFilter = position;
            overlayImage.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), filterImageIds[position]);


            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float imageRatio = (float) bitmapWidth / (float) bitmapHeight;

            WindowManager wm = getWindowManager();
            int displayWidth = wm.getDefaultDisplay().getWidth();
            int displayHeight = wm.getDefaultDisplay().getHeight();

            float displayRatio = (float) displayWidth / (float) displayHeight;

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            // Fits the image's aspect ratio inside the display: a relatively wider image takes the
            // full width, a taller one the full height. E.g. a 1000×500 image (2.0) on a 1080×1920
            // display (0.5625) gets 1080×540.
            if (imageRatio > displayRatio) {
                lp.width = displayWidth;
                lp.height = (int) ((float) displayWidth / imageRatio);
            } else {
                lp.width = (int) ((float) displayHeight * imageRatio);
                lp.height = displayHeight;
            }
            // The video view's own params object is applied to both views, so the video view is
            // also resized to the image's ratio rather than the video's.
            overlayImage.setLayoutParams(lp);
            videoView.setLayoutParams(lp);

            overlayImage.setImageBitmap(bitmap);
            // Asks the grid to redraw its items after the selection changed.
            filterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Same fitting rule as the grid tap but using the player's frame ratio; e.g. a 1920×1080 video
     * (about 1.78) on a 1080×1920 display (0.5625) gets 1080 wide and 607 high. When it runs after
     * a tap, it replaces the image-based size on both views.
     */
    public final void resizeVideoView(MediaPlayer mediaPlayer) {
        float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) displayWidth / (float) displayHeight;
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = displayWidth;
            lp.height = (int) ((float) displayWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) displayHeight);
            lp.height = displayHeight;
        }
        videoView.setLayoutParams(lp);
        overlayImage.setLayoutParams(lp);
    }

    /**
     * Pauses playback, passes both stored paths to deleteTempFile, then lets the default back
     * handling close the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            videoView.pause();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        deleteTempFile(filterImagePath);
        deleteTempFile(cachedImagePath);
        super.onBackPressed();
    }


    /**
     * Attached to the VideoView when playback is requested; looping keeps the preview running
     * while the user browses filters.
     */
    public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true);
            resizeVideoView(mediaPlayer);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                onBackPressed();
                break;
            case R.id.tick_image:
                // The work is posted to the handler rather than run inline, so the click returns
                // before the bitmap is decoded, scaled and written.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap adjustedFilterBitmap;
                        if (selectedFilterIndex != -1) {
                            // Rotated videos store their frames with width and height swapped
                            if (rotation.equals("90") || rotation.equals("270")) {
                                // Scaling does not keep the image's aspect ratio; it is stretched
                                // to exactly the frame size, e.g. 1920×1080 metadata with rotation
                                // 90 yields a 1080×1920 bitmap.
                                adjustedFilterBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), filterImageIds[selectedFilterIndex]), videoHeight, videoWidth, false);
                            } else {
                                adjustedFilterBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), filterImageIds[selectedFilterIndex]), videoWidth, videoHeight, false);
                            }

                            // The output always uses the same file name at the root of external
                            // storage, so each confirm overwrites the previous file.
                            File finalFilterImagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "fx_filter.PNG");

                            try (FileOutputStream fos = new FileOutputStream(finalFilterImagePath)) {
                                // Quality 100 has no effect for lossless PNG; the stream is closed
                                // by the try-with-resources block.
                                adjustedFilterBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                if (adjustedFilterBitmap != null) {
                                    adjustedFilterBitmap.recycle();
                                }
                            } catch (IOException e) {
                                // No image: the screen stays open and returns no result.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_toast), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Reached only after a successful write; the path is returned in the
                            // FILTER_IMAGE extra and also kept in the field.
                            filterImagePath = finalFilterImagePath.getAbsolutePath();

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("FILTER_IMAGE", filterImagePath);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            // Called right after finish() so the slide animation replaces the
                            // default exit transition.
                            overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please select atleast one filter effect", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // configured before its content is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smv_activity_filter);


        bottomBannerContainer = findViewById(R.id.baannnerbottom);
        // The container is shown as soon as the load starts, before any ad has arrived.
        if (isNetworkAvailable()) {
            loadNativeAd();
            bottomBannerContainer.setVisibility(View.VISIBLE);
        } else {
            bottomBannerContainer.setVisibility(View.GONE);
        }


        // The default display's width and height in pixels; these fields feed the adapter and the
        // grid width computed in setupViews.
        Display screen = getWindowManager().getDefaultDisplay();
        screenHeight = screen.getHeight();
        screenWidth = screen.getWidth();

        getSubFolder(getAppFolder("VideoMotion"), "Video");


        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("VideoPath");
            Log.e(TAG, "Incoming Video File:" + videoPath);

            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoPath);

            // Duration metadata is in milliseconds and is parsed as a double before the retriever
            // is passed to releaseRetriever.
            double duration = Double.parseDouble(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            releaseRetriever(metadataRetriever);

            MediaUtils.getDuration(SMV_FilterActivity.this, Uri.parse(videoPath));
        }

        // MINI_KIND asks for a small frame; it must exist before initFilterGrid, which hands it to
        // the adapter.
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);

        setupViews(videoPath);

        // Must complete before the tick button is used, since the tick handler reads videoWidth,
        // videoHeight and rotation.
        readVideoMetadata(videoPath);

        initFilterGrid();
    }

    /**
     * Pauses the preview while the activity is in the background; videoView is bound in setupViews
     * during onCreate, so it is set before this runs.
     */
    @Override
    public void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the preview each time the activity returns to the foreground, including right
        // after onCreate.
        videoView.start();
    }
}

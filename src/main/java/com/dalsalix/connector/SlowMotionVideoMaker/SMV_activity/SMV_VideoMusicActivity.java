/*
 * Lets the user pick a song from the device, preview a chosen range of it, and lay that range over
 * the video whose path arrives in the VideoPath extra. Picking a song copies it in an AsyncTask to
 * a fixed Audio.mp3 file and loads it into a looping MediaPlayer. The slice seek bar's handles set
 * the start and end times, while PlaybackHandler polls the player about every 50 ms to move the
 * progress marker and jump back to the range start. Saving, after an interstitial ad when one is
 * loaded, runs two ffmpeg passes in order: the first cuts the range into default.mp3, and its
 * success callback starts the second, which muxes the video stream with that audio into a new Vid_
 * mp4. That file's path goes back to the caller with RESULT_OK.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalsalix.connector.SlowMotionVideoMaker.R;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_utils.SMV_VideoSliceSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lal.adhish.gifprogressbar.GifView;

import unnamed.BaseActivity;
import unnamed.ExecuteCallback;
import unnamed.FFmpegRunner;
import unnamed.LogCallback;
import unnamed.OnSongSelectedListener;
import unnamed.Song;
import unnamed.SongAdapter;

/**
 * Whether the preview is playing is kept in the text of playStopLabel, "isPlaying" or "isPause",
 * which onClick, onResume, loadAudio and applyEdit read or set; changing those strings in one
 * place breaks the others.
 */
public class SMV_VideoMusicActivity extends BaseActivity implements View.OnClickListener {

    public ImageView btnBack, btnSave;
    public ImageView playMusicButton;
    public TextView songNameView;
    public LinearLayout musicControlLayout;
    /**
     * songSelected stays 0 until a song is tapped, and applyEdit refuses to cut while it is 0.
     * mode is reset to 0 on each pick and chooses which cut command applyEdit builds.
     */
    public int songSelected, mode;

    public TextView playStopLabel;
    public SongAdapter adapter;
    public ListView audioListView;
    public ArrayList<Song> songs;

    public ProgressDialog progressDialog;
    /**
     * audioPath is the cut default.mp3 that the second ffmpeg pass muxes, and inputVideoPath comes
     * from the launching intent. videoPath holds the copied song set by loadAudio, not a video,
     * and outputPath is the final mp4 handed back to the caller.
     */
    public String audioPath, inputVideoPath, videoPath, outputPath;
    // 1 while the selected audio is being cut, before it is merged into the video
    public int applyStage = 0;
    /**
     * Holds the ffmpeg arguments as one space-separated string; it is rebuilt before each of the
     * two passes.
     */
    public String command = "";

    /**
     * These static getters and setters each read or write one field of the given activity, and the
     * setters return the value they stored. The song listener, the seek bar listener, the ffmpeg
     * callback and PlaybackHandler reach the activity's state through them.
     */
    public static SongAdapter getAdapter(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.adapter;
    }

    public static String getOutputPath(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.outputPath;
    }

    public static String setOutputPath(SMV_VideoMusicActivity SMV_VideoMusicActivity, String str) {
        SMV_VideoMusicActivity.outputPath = str;
        return str;
    }

    public static String getCommand(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.command;
    }

    public static String setCommand(SMV_VideoMusicActivity SMV_VideoMusicActivity, String str) {
        SMV_VideoMusicActivity.command = str;
        return str;
    }
    public static String getInputVideoPath(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.inputVideoPath;
    }

    public static String getAudioPath(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.audioPath;
    }

    public static ProgressDialog getProgressDialog(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.progressDialog;
    }

    public TextView currentTimeView;
    public TextView totalTimeView;
    /**
     * Starts at 0 and becomes 1 on the first seek bar callback. From then on, the cut command gets
     * an end time and PlaybackHandler loops inside the selected range instead of just tracking the
     * position.
     */
    public int seekFlag;
    public static TextView getTotalTimeView(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.totalTimeView;
    }
    public static TextView getCurrentTimeView(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.currentTimeView;
    }

    public static int getSeekFlag(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.seekFlag;
    }

    public static int setSeekFlag(SMV_VideoMusicActivity SMV_VideoMusicActivity, int i) {
        SMV_VideoMusicActivity.seekFlag = i;
        return i;
    }

    /**
     * Start of the cut as HH:MM:SS, passed straight to ffmpeg's -ss; it stays "00:00:00" until a
     * handle moves.
     */
    public String startingTime = "00:00:00";

    public static String getStartingTime(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.startingTime;
    }

    public static String setStartingTime(SMV_VideoMusicActivity SMV_VideoMusicActivity, String str) {
        SMV_VideoMusicActivity.startingTime = str;
        return str;
    }

    /**
     * End of the cut as HH:MM:SS; it is only used in the command once seekFlag is 1.
     */
    public String endingTime = "00:00:00";

    public static String getEndingTime(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.endingTime;
    }

    public static String setEndingTime(SMV_VideoMusicActivity SMV_VideoMusicActivity, String str) {
        SMV_VideoMusicActivity.endingTime = str;
        return str;
    }
    public static int setSongSelected(SMV_VideoMusicActivity SMV_VideoMusicActivity, int i) {
        SMV_VideoMusicActivity.songSelected = i;
        return i;
    }

    public MediaPlayer mediaPlayer = null;
    public SMV_VideoSliceSeekBar seekBar = null;
    /**
     * Left handle position in ms as last seen by the seek bar listener; PlaybackHandler seeks here
     * when playback passes the right handle. It stays 0 until the left handle moves.
     */
    public int resumePosition;


    public static SMV_VideoSliceSeekBar getSeekBar(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.seekBar;
    }

    public static PlaybackHandler getPlaybackHandler(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.playbackHandler;
    }

    public static int setMode(SMV_VideoMusicActivity SMV_VideoMusicActivity, int i) {
        SMV_VideoMusicActivity.mode = i;
        return i;
    }

    public static LinearLayout getMusicControlLayout(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.musicControlLayout;
    }

    public static MediaPlayer getMediaPlayer(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.mediaPlayer;
    }

    /**
     * Created during field initialisation on the main thread, so its messages and posted runnables
     * run on the UI thread, where touching the player and seek bar is allowed.
     */
    public PlaybackHandler playbackHandler = new PlaybackHandler();

    public static void startAudioCopy(SMV_VideoMusicActivity SMV_VideoMusicActivity, String sourcePath, String songName, long duration) {
        SMV_VideoMusicActivity.copyAudioInBackground(sourcePath, songName, duration);
    }
    public LinearLayout bannerBottomLayout;
    public AdView bannerAd;
    public InterstitialAd interstitialAd;
    public AlertDialog adDialog;
    /**
     * Returns false when there is no active network, so the banner is neither loaded nor shown.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Adds a 50 dp banner into banner_container and loads it; load errors are only logged with
     * their message and code.
     */
    public final void loadBannerAd(){
        bannerAd=new AdView(getApplicationContext(),getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout linearLayout=findViewById(R.id.banner_container);
        linearLayout.addView(bannerAd);
        bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override public void onLoggingImpression(Ad ad) { }
            @Override public void onAdLoaded(Ad ad) { }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage()+" "+adError.getErrorCode() );
            }
            @Override
            public void onAdClicked(Ad ad) { }
        }).build());
        bannerAd.loadAd();
    }
    /**
     * Loads the interstitial and reloads it whenever it is dismissed, so a later save can find a
     * loaded ad. onClick replaces this listener before showing the ad.
     */
    public final void loadInterstitialAd(){
        interstitialAd=new InterstitialAd(getApplicationContext(),getResources().getString(R.string.interstitial_fb));
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override public void onLoggingImpression(Ad ad) { }
            @Override public void onInterstitialDisplayed(Ad ad) { }
            @Override public void onInterstitialDismissed(Ad ad) { interstitialAd.loadAd(); }
            @Override
            public void onError(Ad ad, AdError adError) { Log.e("Interstitial Error:: ", adError.getErrorMessage()+" "+adError.getErrorCode() ); }
            @Override public void onAdLoaded(Ad ad) { }
            @Override
            public void onAdClicked(Ad ad) { }
        }).build());
        interstitialAd.loadAd();
    }
    public static InterstitialAd getInterstitialAd(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.interstitialAd;
    }
    public static void applyEditAfterAd(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        SMV_VideoMusicActivity.applyEdit();
    }
    public static int getApplyStage(SMV_VideoMusicActivity SMV_VideoMusicActivity) {
        return SMV_VideoMusicActivity.applyStage;
    }

    public static int setApplyStage(SMV_VideoMusicActivity SMV_VideoMusicActivity, int i) {
        SMV_VideoMusicActivity.applyStage = i;
        return i;
    }
    /**
     * Views must be looked up after setContentView. The progress dialog made here is
     * non-cancelable, so the user cannot dismiss it while ffmpeg runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smv_videomusic);
        bannerBottomLayout = findViewById(R.id.baannnerbottom);
        // The banner is requested only with a network; the interstitial is requested either way,
        // and onClick checks isAdLoaded before relying on it.
        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottomLayout.setVisibility(View.VISIBLE);
        } else {
            bannerBottomLayout.setVisibility(View.GONE);
        }
        loadInterstitialAd();
        // inputVideoPath stays null if the extra is missing, and the second ffmpeg pass then gets
        // "null" as its video input.
        Intent intent = getIntent();
        if (intent != null) {
            this.inputVideoPath = intent.getStringExtra("VideoPath");
        }
        this.songs = BaseActivity.loadSongs(getApplicationContext());
        this.audioListView = (ListView) findViewById(R.id.audioListView);
        if (this.adapter == null) {
            this.adapter = new SongAdapter(this, this.songs);
            this.audioListView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
        this.totalTimeView = (TextView) findViewById(R.id.total_time);
        this.currentTimeView = (TextView) findViewById(R.id.current_time);
        this.songNameView = (TextView) findViewById(R.id.song_name);

        this.seekBar = (SMV_VideoSliceSeekBar) findViewById(R.id.seek_bar);
        this.playMusicButton = (ImageView) findViewById(R.id.play_music);
        this.playStopLabel = (TextView) findViewById(R.id.play_stop);

        this.musicControlLayout = (LinearLayout) findViewById(R.id.music_control_layout);
        this.btnBack = (ImageView) findViewById(R.id.btn_back);
        this.btnSave = (ImageView) findViewById(R.id.btn_save);
        this.btnBack.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
        this.playMusicButton.setOnClickListener(this);
        // Each pick marks a song as selected, resets mode to 0, stops any preview that is still
        // playing and starts copying the new song. A null song is ignored.
        this.adapter.setOnSongSelectedListener(new OnSongSelectedListener<Boolean, Song, Integer>() {
            @Override
            public void onSelected(Boolean selected, Song song, Integer position) {
                if (song != null) {
                    SMV_VideoMusicActivity.getAdapter(SMV_VideoMusicActivity.this).notifyDataSetChanged();
                    SMV_VideoMusicActivity.setSongSelected(SMV_VideoMusicActivity.this, 1);
                    SMV_VideoMusicActivity.setMode(SMV_VideoMusicActivity.this, 0);
                    // The music controls appear once a song is picked.
                    SMV_VideoMusicActivity.getMusicControlLayout(SMV_VideoMusicActivity.this).setVisibility(View.VISIBLE);
                    // The player is null before the first pick, hence the null check before asking
                    // isPlaying.
                    if (SMV_VideoMusicActivity.getMediaPlayer(SMV_VideoMusicActivity.this) != null && SMV_VideoMusicActivity.getMediaPlayer(SMV_VideoMusicActivity.this).isPlaying()) {
                        SMV_VideoMusicActivity.getMediaPlayer(SMV_VideoMusicActivity.this).stop();
                    }
                    SMV_VideoMusicActivity.startAudioCopy(SMV_VideoMusicActivity.this, song.getPath(), song.getName(), song.getDuration());
                }
            }
        });
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        this.progressDialog.setCancelable(false);
    }



    /**
     * ms is in milliseconds. 65,000 gives "01:05" with padMinutes true and "1:05" with it false. Minutes do
     * not wrap into hours, so 3,725,000 gives "62:05". Seconds are always two digits.
     */
    public static String formatTime(int ms,boolean padMinutes){
        int minutes=ms/1000/60;
        int second=(ms-minutes*60*1000)/1000;
        String time=(padMinutes && minutes<10)?"0":"";
        time+=minutes+":";
        if(second<10)
            return time+"0"+second;
        else
            return time+second;
    }
    @Override
    public void onClick(View view) {
        // Back leaves the screen; save starts the edit, possibly after an ad; play_music toggles
        // the preview.
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.btn_save:
                // With no loaded ad, the edit starts at once.
                if (!interstitialAd.isAdLoaded()){
                    applyEdit();
                }else {
                    showAdDialog();
                    // Otherwise the ad dialog covers the screen for 3000 ms. The ad is then shown
                    // with a listener whose only action is to start the edit when the ad is
                    // dismissed. If the ad is not loaded by then, the runnable does nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getInterstitialAd(SMV_VideoMusicActivity.this) != null && getInterstitialAd(SMV_VideoMusicActivity.this).isAdLoaded()) {
                                getInterstitialAd(SMV_VideoMusicActivity.this).loadAd(getInterstitialAd(SMV_VideoMusicActivity.this).buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        applyEditAfterAd(SMV_VideoMusicActivity.this);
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

                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                    }
                                }).build());
                                adDialog.dismiss();
                                getInterstitialAd(SMV_VideoMusicActivity.this).show();
                            }
                        }
                    }, 3000);
                }
                return;
            case R.id.play_music:
                // The label text, not the player, decides whether this tap pauses or resumes.
                if (this.playStopLabel.getText().equals("isPlaying")) {
                    this.mediaPlayer.pause();
                    this.playStopLabel.setText("isPause");
                    this.playMusicButton.setImageResource(R.drawable.smv_ic_btn_play);
                    return;
                }
                this.mediaPlayer.start();
                // Restarts the polling loop, which ends when playback stops at the range end.
                PlaybackHandler.requestTick(this.playbackHandler);
                this.playStopLabel.setText("isPlaying");
                this.playMusicButton.setImageResource(R.drawable.smv_ic_btn_pause);
                return;
            default:
                return;
        }
    }
    /**
     * Pausing the player leaves the label at "isPlaying", so onResume knows to start it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only if it was running when the activity was paused.
        if (this.mediaPlayer != null && this.playStopLabel.getText().equals("isPlaying")) {
            this.mediaPlayer.start();
        }
    }
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Pending ticks are dropped before the player is released, so no queued tick reaches a
        // released player.
        playbackHandler.removeCallbacksAndMessages(null);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        super.onDestroy();
    }
    /**
     * Replaces any previous player with a new one for the copied file at path and starts a looping
     * preview over the whole track. Errors opening or preparing the file are only printed, and the
     * new player is left unprepared.
     */
    public void loadAudio(String path, String songName) {
        this.videoPath = path;
        this.songNameView.setText(songName);
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        // A fresh player is built for each song; the old one was released just above.
        this.mediaPlayer = new MediaPlayer();
        try {
            this.mediaPlayer.setDataSource(this.videoPath);
            // prepare is synchronous, so the UI thread waits until the file is ready.
            this.mediaPlayer.prepare();
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.start();
            // When playback has started, both handles are reset to cover the whole track, 0 to
            // duration, and playback restarts from 0 with the pause icon and the tick loop
            // running.
            if (this.mediaPlayer.isPlaying()) {
                seekBar.setLeftProgress(0);
                this.seekBar.setRightProgress(this.mediaPlayer.getDuration());
                this.mediaPlayer.pause();
                this.mediaPlayer.seekTo(0);
                this.mediaPlayer.start();
                this.playStopLabel.setText("isPlaying");
                this.playMusicButton.setImageResource(R.drawable.smv_ic_btn_pause);
                PlaybackHandler.requestTick(this.playbackHandler);
            }
            // The seek bar range is set to the track length in ms.
            this.seekBar.setMaxValue(this.mediaPlayer.getDuration());
            // A new listener is set on each load. It shows the left handle in total_time and the
            // right handle in current_time, converts both to HH:MM:SS for ffmpeg and restarts
            // playback when the left handle moves.
            this.seekBar.setSeekBarChangeListener(new SMV_VideoSliceSeekBar.SeekBarChangeListener() {
                @Override
                public void onSeekBarValueChanged(int leftProgress, int rightProgress) {
                    getTotalTimeView(SMV_VideoMusicActivity.this).setText(formatTime(leftProgress,true));
                    getCurrentTimeView(SMV_VideoMusicActivity.this).setText(formatTime(rightProgress,true));
                    seekFlag = 1;
                    // Hours wrap at 24 because of % 24. For example, a left handle at 3,725,000 ms
                    // gives "01:02:05" here, while formatTime shows "62:05".
                    setStartingTime(SMV_VideoMusicActivity.this, String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(leftProgress) % 24, TimeUnit.MILLISECONDS.toMinutes(leftProgress) % 60, TimeUnit.MILLISECONDS.toSeconds(leftProgress) % 60));
                    Log.e("VideoMusicActivity", "SeekBarValueChanged startingTime: " + getStartingTime(SMV_VideoMusicActivity.this));
                    setEndingTime(SMV_VideoMusicActivity.this, String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(rightProgress) % 24, TimeUnit.MILLISECONDS.toMinutes(rightProgress) % 60, TimeUnit.MILLISECONDS.toSeconds(rightProgress) % 60));
                    Log.e("VideoMusicActivity", "SeekBarValueChanged endingTime: " + getEndingTime(SMV_VideoMusicActivity.this));
                    // If the left handle has not moved, nothing changes, so dragging only the
                    // right handle does not interrupt playback. If it moved while playing,
                    // playback jumps to the new left edge and the tick loop is restarted.
                    int previousPosition = resumePosition;
                    if (previousPosition == leftProgress) {
                        resumePosition = leftProgress;
                    } else if (previousPosition != leftProgress && SMV_VideoMusicActivity.getMediaPlayer(SMV_VideoMusicActivity.this).isPlaying()) {
                        SMV_VideoMusicActivity.getMediaPlayer(SMV_VideoMusicActivity.this).pause();
                        SMV_VideoMusicActivity.getMediaPlayer(SMV_VideoMusicActivity.this).seekTo(SMV_VideoMusicActivity.getSeekBar(SMV_VideoMusicActivity.this).getLeftProgress());
                        SMV_VideoMusicActivity.this.resumePosition = leftProgress;
                        SMV_VideoMusicActivity.getSeekBar(SMV_VideoMusicActivity.this).setPlayingProgress(SMV_VideoMusicActivity.getSeekBar(SMV_VideoMusicActivity.this).getLeftProgress());
                        SMV_VideoMusicActivity.getMediaPlayer(SMV_VideoMusicActivity.this).start();
                        PlaybackHandler.requestTick(SMV_VideoMusicActivity.getPlaybackHandler(SMV_VideoMusicActivity.this));
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a non-cancelable, transparent dialog with an animated image; the delayed runnable in
     * onClick dismisses it just before the ad is shown.
     */
    public void showAdDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view=getLayoutInflater().inflate(R.layout.smv_dialog_ad, null);
        builder.setView(view);
        builder.setCancelable(false);
        GifView gifView=view.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        adDialog=builder.create();
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.setCancelable(false);
        adDialog.show();
    }
    @Override
    public void onBackPressed() {
        // super finishes the activity first; the player is then stopped so the song does not keep
        // playing.
        super.onBackPressed();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
        }
    }

    /**
     * Each copy gets a new spinner dialog, shown until onPostExecute. This replaces the one made
     * in onCreate, so it is also the dialog applyEdit shows later.
     */
    public final void copyAudioInBackground(String sourcePath, String songName, long duration) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The duration argument is not kept by the task.
        new CopyAudioTask(sourcePath, songName, duration).execute("");
    }

    /**
     * Copies the chosen song to a fixed file in the app's VideoMotion/Audio folder, then hands
     * that copy to loadAudio on the UI thread. Each copy overwrites the previous one.
     */
    public class CopyAudioTask extends AsyncTask<String, Void, Boolean> {
        public String destPath, sourcePath, songName;

        public CopyAudioTask(String sourcePath, String songName, long duration) {
            this.sourcePath = sourcePath;
            this.songName = songName;
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // Every song is copied to the same Audio.mp3 name, whatever its original format.
                this.destPath = SMV_VideoMusicActivity.this.getSubFolder(SMV_VideoMusicActivity.this.getAppFolder("VideoMotion"), "Audio") + "/Audio.mp3";
                FileInputStream fileInputStream = new FileInputStream(this.sourcePath);
                FileOutputStream fileOutputStream = new FileOutputStream(this.destPath);
                // Copies in 1024-byte chunks. read returns -1 at the end of the file, which ends
                // the loop and returns true.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read > 0) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        fileInputStream.close();
                        fileOutputStream.close();
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this).dismiss();
            // On failure, the user gets a toast and the previous player, if any, stays loaded.
            if (!bool) {
                Toast.makeText(SMV_VideoMusicActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                return;
            }
            SMV_VideoMusicActivity.this.loadAudio(this.destPath, this.songName);
        }
    }


    /**
     * Starts the first ffmpeg pass, which cuts the selected range of the copied song into
     * default.mp3. executeFfmpeg then chains the mux pass. applyStage is set to 1 so the callback
     * knows the cut has just finished.
     */
    public final void applyEdit() {
        progressDialog.show();
        // The cut always goes to default.mp3 in the Audio folder next to the copied song.
        audioPath = getSubFolder(getAppFolder("VideoMotion"), "Audio") + "/default.mp3";
        File file = new File(audioPath);
        // Any earlier cut is deleted first, because the command has no -y flag and ffmpeg would
        // not overwrite an existing output without it.
        if (file.exists()) {
            file.delete();
        }
        // Without a picked song there is nothing to cut, so the dialog is closed and the user is
        // asked to select one.
        if (songSelected == 0) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Select song", Toast.LENGTH_SHORT).show();
        } else if (mode == 1) {
            applyStage = 1;
            command = "";
            // The preview is paused and the button shows play, since the edit runs with the dialog
            // covering the screen.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playStopLabel.setText("isPause");
            playMusicButton.setImageResource(R.drawable.smv_ic_btn_play);
            try {
                // Here -ss comes after -i, so ffmpeg reads from the start and drops audio until
                // startingTime. With no -to, it keeps the rest of the song, and -acodec copy keeps
                // the audio data unchanged.
                command = "-i " + videoPath + " -strict experimental -acodec copy -ss " + startingTime + " " + audioPath;
                String[] split = command.split(" ");
                if (split.length != 0) {
                    executeFfmpeg(split);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        } else {
            applyStage = 1;
            command = "";
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playStopLabel.setText("isPause");
            playMusicButton.setImageResource(R.drawable.smv_ic_btn_play);
            try {
                // With -ss (and -to, once the handles are moved) before -i, ffmpeg reads only
                // that range of the input, and the streams are copied without re-encoding. The
                // command is split on single spaces, so none of the paths may contain a space.
                command = "-ss " + startingTime + (seekFlag == 1 ? " -to " + endingTime : "") + " -i " + videoPath + " -c copy " + audioPath;
                String[] split = command.split(" ");
                if (split.length != 0) {
                    executeFfmpeg(split);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs the arguments asynchronously. The callback either chains the mux pass after the cut, or
     * on the final success returns the output file and finishes. Return code 255 is logged as a
     * user cancel; any other non-zero code shows a failure toast.
     */
    public void executeFfmpeg(String[] args) {
        FFmpegRunner.executeAsync(args, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                Log.e("VideoMusicActivity", "apply: " + returnCode);
                if (returnCode == 0) {
                    // Stage 1 means the cut just succeeded: the stage is reset to 0 so the next
                    // success is treated as the final one, and the mux pass starts.
                    if (SMV_VideoMusicActivity.getApplyStage(SMV_VideoMusicActivity.this) == 1) {
                        SMV_VideoMusicActivity.setApplyStage(SMV_VideoMusicActivity.this, 0);
                        // The output name uses the current time in ms, so each save writes a new
                        // file in the Video folder.
                        setOutputPath(SMV_VideoMusicActivity.this, getSubFolder(getAppFolder("VideoMotion"), "Video") + "/Vid_" + System.currentTimeMillis() + ".mp4");
                        // -map 0:v:0 takes the first video stream of the input video, and -map
                        // 1:a:0 takes the first audio stream of the cut. -shortest ends the output
                        // with the shorter of the two, so the result is no longer than the cut
                        // audio or the video, whichever is shorter.
                        SMV_VideoMusicActivity.setCommand(SMV_VideoMusicActivity.this, "-i " + getInputVideoPath(SMV_VideoMusicActivity.this) + " -i " + getAudioPath(SMV_VideoMusicActivity.this) + " -strict experimental -vcodec mpeg4 -b 2097152 -c copy -map 0:v:0 -map 1:a:0 -shortest " + getOutputPath(SMV_VideoMusicActivity.this));
                        String[] split = SMV_VideoMusicActivity.getCommand(SMV_VideoMusicActivity.this).split(" ");
                        if (split.length != 0) {
                            executeFfmpeg(split);
                            return;
                        }
                        Toast.makeText(SMV_VideoMusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Final success: the dialog is closed and the new mp4 path goes back to the
                    // caller in the VideoPath extra.
                    if (SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this) != null && SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this).isShowing()) {
                        SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this).dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("VideoPath", SMV_VideoMusicActivity.getOutputPath(SMV_VideoMusicActivity.this));
                    SMV_VideoMusicActivity.this.setResult(RESULT_OK, intent);
                    SMV_VideoMusicActivity.this.finish();
                } else if (returnCode == 255) {
                    Log.e("VideoMusicActivity", "Async command execution cancelled by user.");
                    if (SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this) != null && SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this).isShowing()) {
                        SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this).dismiss();
                    }
                } else {
                    // Other non-zero codes, from either pass, close the dialog and show the
                    // failure toast; applyStage is left unchanged.
                    SMV_VideoMusicActivity.getProgressDialog(SMV_VideoMusicActivity.this).dismiss();
                    Toast.makeText(SMV_VideoMusicActivity.this, getString(R.string.failed_toast), Toast.LENGTH_LONG).show();
                }
            }
        });
        Config.enableLogCallback(new LogCallback() {
        });
    }
    /**
     * Drives the preview's progress marker: each message updates the seek bar from the player.
     * After seekFlag becomes 1, it also restarts playback at resumePosition when the position
     * passes the right handle.
     */
    public class PlaybackHandler extends Handler {
        /**
         * True while a tick message is queued and not yet handled, so repeated requestTick calls
         * add at most one message.
         */
        public boolean scheduled = false;
        /**
         * Runs 50 ms after a handled tick, logs the position as mm:ss and asks for the next tick,
         * which keeps the loop going.
         */
        public Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                int currentTm = getMediaPlayer(SMV_VideoMusicActivity.this).getCurrentPosition() / 1000;
                Log.e("VideoMusicActivity", "run: " + String.format("%02d:%02d", (currentTm % 3600) / 60, currentTm % 60));
                PlaybackHandler.requestTick(PlaybackHandler.this);
            }
        };

        public static void requestTick(PlaybackHandler playbackHandler) {
            playbackHandler.scheduleTick();
        }

        /**
         * Sends message 0 only if none is pending; handleMessage clears the flag so the next tick
         * can be queued.
         */
        public final void scheduleTick() {
            if (!this.scheduled) {
                this.scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message message) {
            // The flag is cleared first, so requestTick calls made while handling this message can
            // queue the next one.
            this.scheduled = false;
            getSeekBar(SMV_VideoMusicActivity.this).setPlayingProgress(getMediaPlayer(SMV_VideoMusicActivity.this).getCurrentPosition());
            if (getSeekFlag(SMV_VideoMusicActivity.this) == 0) {
                // seek bar not moved yet: keep updating the position
                postDelayed(tickRunnable, 50);
            } else if (getMediaPlayer(SMV_VideoMusicActivity.this).isPlaying() && getMediaPlayer(SMV_VideoMusicActivity.this).getCurrentPosition() < getSeekBar(SMV_VideoMusicActivity.this).getRightProgress()) {
                // still playing inside the selected range
                postDelayed(tickRunnable, 50);
            } else {
                // end of the selected range reached: play again from its start
                if (getMediaPlayer(SMV_VideoMusicActivity.this).isPlaying()) {
                    // While playing, the player jumps back to resumePosition, the left handle as
                    // last seen by the listener, and the marker is moved there before playback
                    // restarts.
                    getMediaPlayer(SMV_VideoMusicActivity.this).pause();
                    getMediaPlayer(SMV_VideoMusicActivity.this).seekTo(resumePosition);
                    getSeekBar(SMV_VideoMusicActivity.this).setPlayingProgress(getSeekBar(SMV_VideoMusicActivity.this).getLeftProgress());
                    getMediaPlayer(SMV_VideoMusicActivity.this).start();
                    requestTick(playbackHandler);
                }
                // When playback had already stopped, only these two calls run and no further tick
                // is queued; pressing play starts the loop again.
                getSeekBar(SMV_VideoMusicActivity.this).setSliceBlocked(false);
                getSeekBar(SMV_VideoMusicActivity.this).stopPlayingProgress();
            }
        }
    }
}

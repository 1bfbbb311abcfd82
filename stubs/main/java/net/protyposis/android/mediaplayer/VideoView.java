/*
 * Stand-in for the video player library's VideoView (a renderer, not rebuilt here): a View that draws no
 * frames, plays its source through unnamed.VideoPlayer and serves as a MediaController's MediaPlayerControl.
 * Errors, info and buffering are never reported (nothing is decoded or streamed).
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import unnamed.VideoPlayer;
import unnamed.VideoProcessor;

public class VideoView extends View implements MediaController.MediaPlayerControl {
    private final VideoPlayer player = new VideoPlayer();

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSource(VideoProcessor videoProcessor) {
        player.setSource(videoProcessor);
    }

    public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnErrorListener(VideoPlayer.OnErrorListener listener) {
    }

    public void setOnInfoListener(VideoPlayer.OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(VideoPlayer.OnBufferingUpdateListener listener) {
    }

    public void setOnSeekListener(VideoPlayer.OnSeekListener listener) {
        player.setOnSeekListener(listener);
    }

    public void setOnSeekCompleteListener(VideoPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setOnCompletionListener(VideoPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackSpeed(speed);
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always 100 here, whereas the library's view reports how much of its source has buffered.
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}

// Stand-in for the GSYVideoPlayer library: the one player all video views share, playing through
// the MediaPlayer of the manager chosen in PlayerFactory; keeps the tag and list position of the
// view that plays. Full screen within a window is not offered (the app has its own full-screen page).
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

public class GSYVideoManager {
    private static GSYVideoManager videoManager;

    private MediaPlayer player;
    private GSYMediaPlayerListener listener;
    private String playTag = "";
    private int playPosition = -1;
    private boolean paused;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Plays the url from seekMs on, for the listener; the view playing before hears onCompletion. */
    public void prepare(String url, final int seekMs, final GSYMediaPlayerListener newListener) {
        releaseMediaPlayer();
        listener = newListener;
        player = PlayerFactory.getPlayManager().getMediaPlayer();
        player.setOnPreparedListener(mp -> {
            if (seekMs > 0) {
                mp.seekTo(seekMs);
            }
            mp.start();
            newListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> releaseAllVideos());
        player.setOnErrorListener((mp, what, extra) -> {
            releaseMediaPlayer();
            newListener.onError(what, extra);
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            newListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    private void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        paused = false;
        GSYMediaPlayerListener old = listener;
        listener = null;
        if (old != null) {
            old.onCompletion();
        }
    }

    /** Stops and releases the playing video; its view goes back to the cover. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        manager.releaseMediaPlayer();
        manager.playTag = "";
        manager.playPosition = -1;
    }

    public static void onPause() {
        GSYVideoManager manager = instance();
        if (manager.player != null && manager.player.isPlaying()) {
            manager.player.pause();
            manager.paused = true;
        }
    }

    /** Plays on the video that onPause paused. */
    public static void onResume() {
        GSYVideoManager manager = instance();
        if (manager.paused) {
            manager.paused = false;
            manager.player.start();
        }
    }

    /** Leaves an in-window full screen; there is none here, so the back key is never taken. */
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}

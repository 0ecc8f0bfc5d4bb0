// Stand-in for the GSYVideoPlayer library: what the video view playing through GSYVideoManager hears.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    /** Playback ended, was released, or another view took the player over. */
    void onCompletion();

    void onError(int what, int extra);
}

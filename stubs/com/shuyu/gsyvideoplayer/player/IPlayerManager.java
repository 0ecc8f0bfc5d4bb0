// Stand-in for the GSYVideoPlayer library: the kind of media player the video views play through.
package com.shuyu.gsyvideoplayer.player;

import android.media.MediaPlayer;

public interface IPlayerManager {
    /** The player that decodes the video. */
    MediaPlayer getMediaPlayer();
}

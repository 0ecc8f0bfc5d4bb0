// Stand-in for the GSYVideoPlayer library: chooses which player manager the video views create.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> managerClass) {
        playManager = managerClass;
    }

    /** A new manager of the chosen kind; the system MediaPlayer when none was chosen. */
    public static IPlayerManager getPlayManager() {
        if (playManager == null) {
            return new SystemPlayerManager();
        }
        try {
            return playManager.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create player manager " + playManager.getName(), e);
        }
    }
}

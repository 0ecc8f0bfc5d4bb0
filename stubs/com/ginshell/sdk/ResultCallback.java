/*
 * Stand-in for the ginshell bracelet SDK's command callback (proprietary SDK, not served). Every
 * BongSdk command answers once, on the main thread, with finished() or onError().
 */
package com.ginshell.sdk;

public interface ResultCallback {
    /** The bracelet accepted the command. */
    void finished();

    /** The command could not be sent or the bracelet refused it. */
    void onError(Throwable throwable);
}

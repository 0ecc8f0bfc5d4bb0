/*
 * Stand-in for the ginshell bracelet SDK's version-read callback (proprietary SDK, not served).
 * Answered by com.ginshell.sdk.BongSdk.read5UIVersion: onReadVersion, then finished.
 */
package com.ginshell.sdk.command;

import com.ginshell.sdk.ResultCallback;

public interface VersionCallback extends ResultCallback {
    /** UI version of the bracelet firmware, e.g. "1.0". */
    void onReadVersion(String version);
}

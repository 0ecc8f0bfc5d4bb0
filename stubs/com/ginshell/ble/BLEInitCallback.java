/*
 * Stand-in for the ginshell bracelet SDK's BLE connection callback (the real SDK is proprietary and
 * not served). Answered by com.ginshell.sdk.BongSdk.connect.
 */
package com.ginshell.ble;

public interface BLEInitCallback {
    /** The bracelet is connected and ready for commands. */
    void onSuccess();

    /**
     * The connection failed.
     *
     * @param errorCode one of the BongSdk.ERROR_* codes
     * @return true to have the SDK try once more
     */
    boolean onFailure(int errorCode);
}

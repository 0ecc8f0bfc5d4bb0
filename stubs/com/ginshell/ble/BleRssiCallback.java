/*
 * Stand-in for the ginshell bracelet SDK's signal-strength callback (proprietary SDK, not served).
 * Answered by com.ginshell.sdk.BongSdk.readRssi.
 */
package com.ginshell.ble;

public interface BleRssiCallback {
    /** Signal strength of the connected bracelet in dBm, e.g. -60. */
    void onRssi(int rssi);
}

/*
 * Stand-in for the iknet blood-pressure-meter SDK's permission helper (proprietary SDK, not served).
 * Only the member the app calls: hasLocationPermission(Context), whether the location permission that BLE scanning
 * needs is granted.
 */
package com.iknet.iknetbluetoothlibrary.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /** 是否已授予定位权限（精确或大致定位之一） */
    public static boolean hasLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Reads one application meta-data value from the manifest as a string.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {

    /**
     * 读取 AndroidManifest 中 application 的 meta-data
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Converts any value type with String.valueOf, so an integer entry comes back as its
            // digits. A missing key or metaData bundle returns defaultValue, as does a failed
            // package lookup.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d("MetaDataUtil", e.toString());
        }
        return defaultValue;
    }
}

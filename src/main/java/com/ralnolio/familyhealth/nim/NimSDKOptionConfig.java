/*
 * Builds the SDKOptions for the NetEase IM SDK. It takes the app key from manifest meta-data,
 * defaulting to empty when missing, and uses a storage folder named nim inside the app's files
 * directory.
 */
package com.ralnolio.familyhealth.nim;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;
import com.ralnolio.familyhealth.utils.MetaDataUtil;

import java.io.File;

/**
 * 网易云信SDK配置
 */
public class NimSDKOptionConfig {

    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();
        // appKey 写在 AndroidManifest 的 meta-data 里
        options.appKey = MetaDataUtil.getMetaData(context, "com.netease.nim.appKey", "");
        // 云信的日志、附件等文件放在应用自己的目录下
        options.sdkStorageRootPath = getAppCacheDir(context);
        return options;
    }

    private static String getAppCacheDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, so internal storage
        // is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "nim").getAbsolutePath();
    }
}

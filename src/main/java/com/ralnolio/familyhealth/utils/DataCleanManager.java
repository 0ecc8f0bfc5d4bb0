/*
 * Measures and empties the app's internal and external cache directories. getCacheSize sums both
 * trees recursively and formats the byte count. clearCache deletes everything beneath both
 * directories but keeps the directories themselves.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小与清除：内部缓存与外部缓存目录
 */
public class DataCleanManager {
    private final Context context;

    public DataCleanManager(Context context) {
        this.context = context;
    }

    public String getCacheSize() {
        // getExternalCacheDir returns null when shared storage is unavailable, and sizeOf counts
        // that as 0.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    public void clearCache() {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 删除目录内容，目录本身保留
     */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Each child is emptied before it is deleted because File.delete fails on a non-empty
            // directory; the result of the delete is not checked.
            delete(child);
            child.delete();
        }
    }

    /**
     * Uses 1024-based units: 1023 gives 1023B, 1536 gives 1.50KB and 1048576 gives 1.00MB.
     */
    static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024.0);
    }
}

/*
 * Every public show variant goes through show with a short or long duration; show skips empty or
 * "null" text and builds the toast on the BaseApplication context.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralnolio.familyhealth.ui.base.BaseApplication;

public class ToastUtils {

    public static Context getContext() {
        // The application instance outlives any screen, so toasts do not depend on a live
        // Activity.
        return BaseApplication.getInstance();
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private static void show(String msg, int duration) {
        if (!StringUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, duration).show();
        }
    }

    public static void showShort(String msg) {
        show(msg);
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showHintToast(String msg) {
        show(msg);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }
}

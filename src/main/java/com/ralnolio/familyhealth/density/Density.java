/*
 * Makes designWidth dp span the full screen width in every Activity. init registers lifecycle
 * callbacks on the Application, and only onActivityCreated does any work: it rewrites that
 * Activity's display metrics. init should run once, before the Activities to be adjusted are
 * created, since earlier ones are left untouched.
 */
package com.ralnolio.familyhealth.density;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：以设计稿宽度（dp）为基准，按屏幕宽度调整每个 Activity 的 density
 */
public class Density {

    public static void init(Context context, final int designWidth) {
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
                // The width comes from the application's metrics, so each Activity gets the same
                // value. For example, 1080 px with designWidth 360 gives 3.0.
                float density = (float) appMetrics.widthPixels / designWidth;
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Font scaling keeps the user's ratio by scaling with the same factor. This must
                // run before density is overwritten, because it reads the old value.
                metrics.scaledDensity = metrics.scaledDensity * density / metrics.density;
                metrics.density = density;
                // 160 dpi is density 1.0; the cast truncates, so 3.0 gives 480 and 2.75 gives 440.
                metrics.densityDpi = (int) (160 * density);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

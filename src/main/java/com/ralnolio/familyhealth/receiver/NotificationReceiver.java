/*
 * Handles a tapped notification broadcast by starting the screen whose class arrives in the
 * "class_to" extra.
 */
package com.ralnolio.familyhealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 点击推送通知
 * 打开 "class_to" 指定的页面，通知带的其它参数原样传给它。
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> cls = (Class<?>) intent.getSerializableExtra("class_to");
        // A broadcast without a target class opens nothing.
        if (cls == null) {
            return;
        }
        Intent target = new Intent(context, cls);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Removed so the started screen receives only the notification's own parameters.
            extras.remove("class_to");
            target.putExtras(extras);
        }
        // A broadcast receiver's Context is not an Activity, so startActivity from here needs a
        // new task.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }
}

/*
 * Turns an incoming JSON push payload into either an EventBus refresh event or a system
 * notification. handleMessage reads code, title, content and attach, then picks a target screen
 * and extras and passes them to showNotification. showNotification builds the PendingIntent
 * according to whether a token is stored: with a token it broadcasts to NotificationReceiver
 * carrying the target class, and without one it opens LoginActivity. On Android O and later a
 * channel is created before posting, while earlier versions use a big-text style. One lazily
 * created instance is shared through getInstance.
 */
package com.ralnolio.familyhealth.ui.pushinfo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.event.RefreshSystemMsgNum;
import com.ralnolio.familyhealth.receiver.NotificationReceiver;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.LogUtils;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PushMessageInfo {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile PushMessageInfo instance;

    /**
     * Checks once without the lock and again inside it, so at most one instance is created and
     * later callers skip synchronization.
     */
    public static PushMessageInfo getInstance() {
        if (instance == null) {
            synchronized (PushMessageInfo.class) {
                if (instance == null) {
                    instance = new PushMessageInfo();
                }
            }
        }
        return instance;
    }

    private void showNotification(Context context, String title, String content, Bundle bundle, Class<?> cls, String channelId, String channelName, boolean isLogin) {
        NotificationManager notificationManager;
        Notification notification;
        Notification builder;
        // Masking keeps the low 28 bits, so the request code is never negative. For example,
        // 0x123456789 ms gives 0x3456789. Calls in different milliseconds get different request
        // codes, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending
        // intent.
        int random = (int) (System.currentTimeMillis() & 0xfffffffL);
        PendingIntent contentIntent;
        if (isLogin) {
            Intent intent = new Intent(context, NotificationReceiver.class);
            // The target activity class travels as a Serializable extra, next to any bundle extras
            // such as url and channelName.
            intent.putExtra("class_to", cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            contentIntent = PendingIntent.getBroadcast(context, random,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Without a token the notification opens LoginActivity, and the target class and
            // bundle are not used.
            Intent intent = new Intent(context, LoginActivity.class);
            contentIntent = PendingIntent.getActivity(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        //发送通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true); //设置提示灯
            channel.setLightColor(Color.RED); //设置提示灯颜色
            channel.enableVibration(true);//是否震动
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder1 = new Notification.Builder(
                    context, channelId);

            builder1.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.icon_push_small)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(contentIntent);
            notification = builder1.build();
            // The id is the current time cast to int, so notifications posted in different
            // milliseconds stack instead of replacing one another.
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } else {
            Notification.Builder builder1 = new Notification.Builder(
                    context)
                    .setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(content)
                    .setContentText(content)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(content));
            // Calling build on the BigTextStyle that wraps the builder produces the expandable
            // notification for devices before O.
            builder = new Notification.BigTextStyle(builder1)
                    .bigText(content)
                    .build();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify((int) System.currentTimeMillis(), builder);
        }
    }


    /**
     * Any exception while reading the payload or posting is caught and printed, so a malformed
     * message never reaches the caller.
     */
    public void handleMessage(JSONObject object, Context context) {
        LogUtils.i("tova", "object--->" + object.toString());
        // Login state means a non-empty stored token. It chooses the PendingIntent target later
        // on.
        String token = PreUtils.getInstance().getString("token");
        boolean isLogin = !StringUtils.isEmpty(token);
        try {

            int code = object.optInt("code");
            String title = object.optString("title");
            String tempTitle;
            // optString returns an empty string for a missing key, so both a missing title and an
            // empty one fall back to the app name.
            if (StringUtils.isEmpty(title)) {
                tempTitle = context.getString(R.string.app_name);
            } else {
                tempTitle = title;
            }

            String content = object.optString("content");
            JSONObject attach = object.optJSONObject("attach");
            String channelId, channelName;
            Bundle bundle;
            Class<?> cls;
            // Code 999 opens BaseWebViewActivity with the url from attach and the title as
            // channelName. Every other code opens NewMainActivity without extras. Both branches
            // use the same channel id and name.
            if (code != 999) {
                bundle = null;
                cls = NewMainActivity.class;
                channelId = context.getString(R.string.group_sending_id);
                channelName = context.getString(R.string.group_sending_name);
            } else {
                bundle = new Bundle();
                String url = attach.optString("url");
                bundle.putString("url", url);
                bundle.putString("channelName", tempTitle);
                cls = BaseWebViewActivity.class;
                channelId = context.getString(R.string.group_sending_id);
                channelName = context.getString(R.string.group_sending_name);
            }
            //1001和1002是系统消息类别
            if (code == 1001 || code == 1002) {
                EventBus.getDefault().post(new RefreshSystemMsgNum());
            }else {
                showNotification(context, tempTitle, content, bundle, cls, channelId, channelName, isLogin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

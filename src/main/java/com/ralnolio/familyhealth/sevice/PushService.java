/*
 * A started-only background service that asks the system to restart it after it is killed.
 */
package com.ralnolio.familyhealth.sevice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务
 * 个推 SDK 在这个服务里维持推送连接，由 PushManager.initialize 启动。
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // 被系统回收后重新启动，保持推送连接
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can only start this service.
        return null;
    }
}

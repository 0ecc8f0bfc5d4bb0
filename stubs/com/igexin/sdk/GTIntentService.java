// Stand-in for the Getui push SDK: the IntentService the app extends to receive push callbacks.
// onHandleIntent dispatches the intents the push stand-in sends:
//   action ACTION_CLIENT_ID with EXTRA_CLIENT_ID          -> onReceiveClientId
//   action ACTION_TRANSMIT  with EXTRA_PAYLOAD (byte[]),
//          EXTRA_TASK_ID, EXTRA_MESSAGE_ID (Strings)     -> onReceiveMessageData
// deliverPayload() is what the push server does when it pushes a pass-through message.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class GTIntentService extends IntentService {
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    public static final String ACTION_TRANSMIT = "com.igexin.sdk.action.TRANSMIT";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";

    public GTIntentService() {
        super("GTIntentService");
    }

    /**
     * Pushes a pass-through message to the intent service registered with
     * PushManager.registerPushIntentService. The payload is sent as UTF-8 bytes.
     */
    public static void deliverPayload(Context context, String payload) {
        Class<? extends GTIntentService> serviceClass = PushManager.getInstance().getIntentServiceClass();
        if (serviceClass == null) {
            throw new IllegalStateException("No push intent service registered");
        }
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(ACTION_TRANSMIT);
        intent.putExtra(EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
        intent.putExtra(EXTRA_TASK_ID, UUID.randomUUID().toString().replace("-", ""));
        intent.putExtra(EXTRA_MESSAGE_ID, UUID.randomUUID().toString().replace("-", ""));
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (ACTION_CLIENT_ID.equals(intent.getAction())) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        } else if (ACTION_TRANSMIT.equals(intent.getAction())) {
            GTTransmitMessage message = new GTTransmitMessage(pushAppId(),
                    intent.getStringExtra(EXTRA_TASK_ID), intent.getStringExtra(EXTRA_MESSAGE_ID),
                    intent.getByteArrayExtra(EXTRA_PAYLOAD), getPackageName(),
                    PushManager.getInstance().getClientid(this));
            onReceiveMessageData(this, message);
        }
    }

    /** The app id the app declares in its manifest (meta-data PUSH_APPID), or "" without one. */
    private String pushAppId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object appId = metaData == null ? null : metaData.get("PUSH_APPID");
            return appId == null ? "" : String.valueOf(appId);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}

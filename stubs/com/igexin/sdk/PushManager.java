// Stand-in for the Getui push SDK and its push server. initialize() starts the app's push
// service; registerPushIntentService() remembers the app's GTIntentService and hands it this
// device's client id (made here once and kept in the SDK's own preferences, as the server would
// assign it). Payloads reach the app through GTIntentService.deliverPayload.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "getui_push_sdk";
    private static final String KEY_CLIENT_ID = "cid";
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service, in which the push connection lives. */
    public void initialize(Context context, Class<?> userServiceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (userServiceClass != null) {
            this.context.startService(new Intent(this.context, userServiceClass));
        }
    }

    /** Remembers the service that receives push callbacks and sends it the client id. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        intentServiceClass = serviceClass;
        Intent intent = new Intent(this.context, serviceClass);
        intent.setAction(GTIntentService.ACTION_CLIENT_ID);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(this.context));
        this.context.startService(intent);
    }

    /** This device's client id: made once, then the same on every start. */
    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = prefs.getString(KEY_CLIENT_ID, null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, cid).apply();
        }
        return cid;
    }

    Class<? extends GTIntentService> getIntentServiceClass() {
        return intentServiceClass;
    }
}

/*
 * Handles push-service callbacks: a transmitted payload is decoded to a string, parsed as JSON and
 * passed with the context to the PushMessageInfo singleton, while a newly assigned client id is
 * saved in PreUtils under "clientid". If a "token" is already stored, the id is also sent to the
 * server through registerClient, together with version name, channel, device id and MAC. The
 * remaining callbacks do nothing.
 */
package com.ralnolio.familyhealth.sevice;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.pushinfo.PushMessageInfo;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {
    protected PreUtils prefs;
    /*
     * 获取透传（payload）通知
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        if (payload == null) {
            Log.d("GTIntentService", "receiver payload = null");
        } else {
            // Decodes with the platform default charset; the result is only logged and parsed, the
            // other message fields read above go unused.
            String recvString = new String(payload);
            Log.d("GTIntentService", "receiver payload = " + recvString);
            handlePayload(recvString,context);

        }
    }

    private void handlePayload(String recvString, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(recvString);
            PushMessageInfo.getInstance().handleMessage(jsonObject,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReceiveClientId(Context arg0, String clientid) {
        // prefs is assigned here only, so it stays null until a client id has been received.
        prefs = PreUtils.getInstance();
        prefs.putString("clientid", clientid);
        // 上传cid到服务器
        if (!StringUtils.isEmpty(prefs.getString("token"))) {
            registerClient(arg0, clientid);
        }
    }

    public static void registerClient(Context arg0, String clientid) {
        String versionName = "";
        // If the version name cannot be read, registration still goes ahead with an empty string.
        try {
            versionName = AppUtils.getVersionName(arg0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appChannel = AppUtils.getAppChannel(arg0);
        String deviceId = AppUtils.getDeviceId();
        String mac = AppUtils.getMac();
        InterfaceAPI.getInstance().uploadClientId(versionName, mac, clientid, appChannel,
                deviceId, new ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(JsonResponse jsonResponse) {

                    }

                    @Override
                    public void onReqFailed(JsonResponse jsonResponse, String errCode) {

                    }
                });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }


}

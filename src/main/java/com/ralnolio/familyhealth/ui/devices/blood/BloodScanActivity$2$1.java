package com.ralnolio.familyhealth.ui.devices.blood;

import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;

/**
 * Callback for one bind request, holding the clicked row's listener and view.
 */
class BloodScanActivity$2$1 implements ReqCallBack<String> {
    final BloodScanActivity$2 parent;
    final android.view.View view;

    BloodScanActivity$2$1(BloodScanActivity$2 parent, android.view.View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onReqFailed(JsonResponse result, String errorMsg) {
        this.parent.activity.hideLoading();
        com.ralnolio.familyhealth.utils.ToastUtils.show("绑定失败");
        // The measure listener is registered again after a failed bind, so the screen keeps
        // receiving device callbacks.
        this.parent.activity.bluetoothManager.start(this.parent.activity.measureListener);
    }


    @Override
    public void onReqSuccess(JsonResponse result) {
        this.parent.activity.hideLoading();
        // The bind event is posted before the success screen opens and this screen finishes.
        org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceBindEvent(true));
        BloodBindSuccessActivity.start(this.view.getContext());
        this.parent.activity.finish();
    }
}

package com.ralnolio.familyhealth.ui.devices.blood;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Bind button listener for one row; deviceName is the row's text and is sent as is.
 */
class BloodScanActivity$2 implements android.view.View.OnClickListener {
    private static final org.aspectj.lang.JoinPoint.StaticPart CLICK_JOIN_POINT;
    final BloodScanActivity activity;
    final String deviceName;

    static {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("BloodScanActivity.java", BloodScanActivity$2.class);
        CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity$2", "android.view.View", "v", "", "void"), 142);
    }

    BloodScanActivity$2(BloodScanActivity activity, String deviceName) {
        this.activity = activity;
        this.deviceName = deviceName;
    }

    /**
     * Loading is shown before the request. BloodScanActivity$2$1 hides it on both success and
     * failure, and on failure registers the listener again.
     */
    static final void handleClickAdvice(BloodScanActivity$2 listener, android.view.View view, org.aspectj.lang.JoinPoint joinPoint) {
        listener.activity.showLoading();
        listener.activity.bluetoothManager.stop();
        com.ralnolio.familyhealth.api.InterfaceAPI.getInstance().bindDevice(new BloodScanActivity$2$1(listener, view), listener.deviceName);
    }

    @Override
    public void onClick(View v) {
        // Clicks pass through SingleClickAspect. handleClickAdvice runs only when the aspect
        // proceeds, so rapid taps may not send repeated bind requests.
        try {
            JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            aspect.aroundClick(new BloodScanActivity$2$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws any Throwable unwrapped, so checked exceptions from the advice pass through
     * unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

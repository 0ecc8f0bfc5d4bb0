package com.ralnolio.familyhealth.ui.devices.blood;

import android.content.DialogInterface;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Settings button of the location permission dialog.
 */
class BloodScanActivity$6 implements android.content.DialogInterface.OnClickListener {
    private static final org.aspectj.lang.JoinPoint.StaticPart CLICK_JOIN_POINT;
    final BloodScanActivity activity;

    static {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("BloodScanActivity.java", BloodScanActivity$6.class);
        CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity$6", "android.content.DialogInterface:int", "dialog:which", "", "void"), 385);
    }

    BloodScanActivity$6(BloodScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses first, then opens the app details page. Its return is handled under
     * REQUEST_SETTINGS in onActivityResult.
     */
    static final void handleClickAdvice(BloodScanActivity$6 listener, android.content.DialogInterface dialog, int which, org.aspectj.lang.JoinPoint joinPoint) {
        dialog.dismiss();
        listener.activity.openAppSettings();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is boxed for the join point and the saved state. The click body runs only if
        // SingleClickAspect proceeds through the closure.
        try {
            JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, dialog, Conversions.intObject(which));
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, dialog, Conversions.intObject(which), joinPoint};
            aspect.aroundClick(new BloodScanActivity$6$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

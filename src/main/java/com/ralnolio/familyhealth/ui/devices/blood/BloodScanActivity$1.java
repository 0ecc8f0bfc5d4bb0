package com.ralnolio.familyhealth.ui.devices.blood;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for tvNoBind; its action is to finish the scan screen.
 */
class BloodScanActivity$1 implements android.view.View.OnClickListener {
    private static final org.aspectj.lang.JoinPoint.StaticPart CLICK_JOIN_POINT;
    final BloodScanActivity activity;

    static {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("BloodScanActivity.java", BloodScanActivity$1.class);
        CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity$1", "android.view.View", "v", "", "void"), 95);
    }

    BloodScanActivity$1(BloodScanActivity activity) {
        this.activity = activity;
    }

    static final void handleClickAdvice(BloodScanActivity$1 listener, android.view.View view, org.aspectj.lang.JoinPoint joinPoint) {
        listener.activity.finish();
    }

    /**
     * Clicks pass through SingleClickAspect. The actual action, handleClickAdvice, runs only when
     * the aspect proceeds through the closure.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            aspect.aroundClick(new BloodScanActivity$1$AjcClosure1(state).linkClosureAndJoinPoint(69648));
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

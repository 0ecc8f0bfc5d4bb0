package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Button listener for one row. It holds the activity and that row's bean, so a tap connects the
 * device the row shows.
 */
class BraceletScanActivity$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final BraceletScanActivity activity;
    final BraceletScanActivity.DevicesBean bean;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("BraceletScanActivity.java", BraceletScanActivity$2.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.BraceletScanActivity$2", "android.view.View", "v", "", "void"), 163);
    }

    BraceletScanActivity$2(BraceletScanActivity activity, BraceletScanActivity.DevicesBean devicesBean) {
        this.activity = activity;
        this.bean = devicesBean;
    }

    /**
     * Runs only when SingleClickAspect lets the tap through. It goes through the static connect
     * because connectDevice is private.
     */
    static final void handleClick(BraceletScanActivity$2 this_, View v, JoinPoint joinPoint) {
        BraceletScanActivity.connect(this_.activity, this_.bean);
    }

    /**
     * Same around-closure pattern as the activity's onClick; the state order must match
     * BraceletScanActivity$2$AjcClosure1.
     */
    @Override
    public void onClick(View v) {
        try {
            SingleClickAspect.aspectOf().aroundClick(new BraceletScanActivity$2$AjcClosure1(new Object[]{this, v, Factory.makeJP(onClickStaticPart, (Object) this, (Object) this, v)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.BraceletAlarmBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClockSettingActivity$1 implements View.OnClickListener {
    final BraceletAlarmBean bean;
    final ClockSettingActivity activity;
    private static JoinPoint.StaticPart clickStaticPart = null;
    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("ClockSettingActivity.java", ClockSettingActivity$1.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.setting.ClockSettingActivity$1", "android.view.View", "v", "", "void"), 79);
    }

    ClockSettingActivity$1(ClockSettingActivity activity, BraceletAlarmBean braceletAlarmBean) {
        this.activity = activity;
        this.bean = braceletAlarmBean;
    }

    /**
     * The view's selected state stands for the current state, so a selected switch is turned off
     * and an unselected one on.
     */
    static final void onSwitchClick(ClockSettingActivity$1 listener, View view, JoinPoint joinPoint) {
        if (view.isSelected()) {
            listener.activity.setSwitchOff(view, true, listener.bean);
        } else {
            listener.activity.setSwitchOn(view, true, listener.bean);
        }
    }

    // Routes the click through SingleClickAspect, which then calls onSwitchClick
    @Override
    public void onClick(View v) {
        try {
            // A separate static part for this listener lets the aspect tell switch clicks apart
            // from the add button.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            singleClickAspect.aroundClick(new ClockSettingActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Passes any Throwable on unchanged, without wrapping checked ones.
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

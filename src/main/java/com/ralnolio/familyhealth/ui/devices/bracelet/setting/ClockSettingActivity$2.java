package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.BraceletAlarmBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClockSettingActivity$2 implements View.OnClickListener {
    final BraceletAlarmBean bean;
    final ClockSettingActivity activity;
    private static JoinPoint.StaticPart clickStaticPart = null;
    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("ClockSettingActivity.java", ClockSettingActivity$2.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.setting.ClockSettingActivity$2", "android.view.View", "v", "", "void"), 89);
    }

    ClockSettingActivity$2(ClockSettingActivity activity, BraceletAlarmBean braceletAlarmBean) {
        this.activity = activity;
        this.bean = braceletAlarmBean;
    }

    /**
     * time must be "H:M". A missing colon or a non-number throws before navigating.
     */
    static final void onEditClockClick(ClockSettingActivity$2 listener, View view, JoinPoint joinPoint) {
        Bundle bundle = new Bundle();
        String[] times = listener.bean.getTime().split(":");
        bundle.putString("NAME", listener.bean.getName());
        bundle.putInt("hour", Integer.parseInt(times[0]));
        bundle.putInt("minutes", Integer.parseInt(times[1]));
        bundle.putString("repeat", listener.bean.getWeekday());
        bundle.putInt("id", listener.bean.getId());
        bundle.putBoolean("is_edit_mode", true);
        bundle.putBoolean("is_open", listener.bean.getOpen() == 1);
        // Passes the alarm's existing alarmIndex rather than a fresh one from findFreeAlarmIndex,
        // so the edit keeps its slot.
        bundle.putInt("index", listener.bean.getAlarmIndex());
        // Uses the same request code as adding. onActivityResult reloads either way.
        listener.activity.navigateForResult(bundle, AddClockActivity.class, 0);
    }

    // Routes the click through SingleClickAspect, which then calls onEditClockClick
    @Override
    public void onClick(View v) {
        try {
            // The join point is tied to this listener instance, whose bean is the row's alarm.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            singleClickAspect.aroundClick(new ClockSettingActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

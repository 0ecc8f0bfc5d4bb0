/*
 * Handles taps on one device row. onClick wraps the tap in an AspectJ join point and hands a
 * DeviceClickClosure to SingleClickAspect, and handleClick, which the closure calls, opens the
 * screen for the row's device type. The listener keeps the activity and the DevicesBean it was
 * built with, and reads the bean's fields at tap time, so bind flags and MACs that
 * DeviceListActivity.refreshBindStatus updates in place on the same object show up here.
 */
package com.ralnolio.familyhealth.ui.devices;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.DevicesBean;
import com.ralnolio.familyhealth.ui.devices.blood.BloodActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.BraceletActivity;
import com.ralnolio.familyhealth.ui.devices.medicalkit.MedicalKitActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DeviceClickListener implements View.OnClickListener {
    /**
     * The null initializer sits above the static block, so it runs first and the value set by
     * initStaticParts is kept.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final DeviceListActivity activity;
    final DevicesBean bean;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("DeviceListActivity.java", DeviceClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.DeviceClickListener", "android.view.View",
                "v", "", "void"), 103);
    }

    DeviceClickListener(DeviceListActivity activity, DevicesBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    /**
     * Type 1 and type 2 open their screens through the activity with IS_BINDED and goods_id, and
     * type 2 also passes MAC. Type 5 opens BloodActivity with no extras. Any other type, such as
     * 3, does nothing.
     */
    static final void handleClick(DeviceClickListener listener, View v, JoinPoint joinPoint) {
    int type = listener.bean.getDeviceType();
    switch (type) {
        case 1:{
            Bundle bundle  = new Bundle();
            bundle.putBoolean("IS_BINDED",listener.bean.isBind);
            bundle.putInt("goods_id",listener.bean.getGoodsId());
            listener.activity.navigateTo(BraceletActivity.class,bundle); }
            break;
        case 5:
            BloodActivity.start(v.getContext());
            break;
        case 2:{
            Bundle bundle  = new Bundle();
            bundle.putBoolean("IS_BINDED",listener.bean.isBind);
            bundle.putInt("goods_id",listener.bean.getGoodsId());
            bundle.putString("MAC",listener.bean.getDeviceMac());

            listener.activity.navigateTo(MedicalKitActivity.class,bundle); }
            break;
    }
    }

    // 点击先交给 SingleClickAspect 处理，再执行 handleClick
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order of this, v and joinPoint must match the indexes DeviceClickClosure
            // unpacks.
            Object[] args = {this, v, joinPoint};
            aspect.aroundClick(new DeviceClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows the throwable unchanged; the cast to T is erased, so checked exceptions pass
     * without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Click listener for the bind success screen's main button. onClick wraps the tap in a join point
 * and passes a BloodDataClickClosure to SingleClickAspect, and handleClick, when the closure runs,
 * opens BloodDataActivity and finishes the owning BloodBindSuccessActivity.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class BloodDataClickListener implements View.OnClickListener {
    /**
     * The null initializer sits above the static block, so the value set by initStaticParts is
     * kept.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    final BloodBindSuccessActivity activity;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("BloodBindSuccessActivity.java", BloodDataClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodDataClickListener",
                "android.view.View", "v", "", "void"), 52);
    }

    BloodDataClickListener(BloodBindSuccessActivity activity) {
        this.activity = activity;
    }

    static final void handleClick(BloodDataClickListener listener, View v, JoinPoint joinPoint) {

        // Starts the data screen before finishing the success screen, so pressing back from the
        // data screen does not return to it.
        BloodDataActivity.start(v.getContext());
        listener.activity.finish();
    }

    // 点击先交给 SingleClickAspect 处理，再执行 handleClick
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, v, joinPoint};
            aspect.aroundClick(new BloodDataClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows the throwable unchanged; the erased cast skips checked-exception rules.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

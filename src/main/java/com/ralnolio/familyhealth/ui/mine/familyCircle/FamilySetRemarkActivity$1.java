package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for one suggestion cell. The position is fixed when the cell is bound.
 */
class FamilySetRemarkActivity$1 implements View.OnClickListener {

    /**
     * Built once when the class loads and shared by every instance of this listener.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final FamilySetRemarkActivity activity;
    final int position;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("FamilySetRemarkActivity.java", FamilySetRemarkActivity$1.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.FamilySetRemarkActivity$1",
                "android.view.View", "view", "", "void"), 102);
    }

    FamilySetRemarkActivity$1(FamilySetRemarkActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    static final void handleClick(FamilySetRemarkActivity$1 listener, View v, JoinPoint point) {
        // This only fills the input. Nothing is submitted until the toolbar action runs
        // handleClick in the activity.
        listener.activity.remarkInput.setText(listener.activity.items.get(listener.position));
    }

    /** 点击交给 SingleClickAspect 处理，防止重复点击 */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The array order {listener, view, join point} must match the casts in
            // FamilySetRemarkActivity$1$AjcClosure1.run.
            Object[] os = {this, v, point};
            aspect.aroundClick(new FamilySetRemarkActivity$1$AjcClosure1(os).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Lets checked exceptions from the aspect propagate without being declared or wrapped.
            throw rethrow(throwable);
        }
    }

    /** 不声明地抛出受检异常 */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

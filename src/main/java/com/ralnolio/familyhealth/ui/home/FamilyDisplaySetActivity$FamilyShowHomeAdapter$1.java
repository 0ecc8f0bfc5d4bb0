package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.FamilyDisplaySet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener created per bound row. It keeps the activity and that row's Attention, so a click
 * acts on the member bound when the listener was set.
 */
class FamilyDisplaySetActivity$FamilyShowHomeAdapter$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint = null;
    final FamilyDisplaySetActivity activity;
    final FamilyDisplaySet.Attention attention;

    static {
        initClickPoint();
    }

    private static void initClickPoint() {
        Factory factory = new Factory("FamilyDisplaySetActivity.java", FamilyDisplaySetActivity$FamilyShowHomeAdapter$1.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.FamilyDisplaySetActivity$FamilyShowHomeAdapter$1", "android.view.View", "view", "", "void"), 158);
    }

    FamilyDisplaySetActivity$FamilyShowHomeAdapter$1(FamilyDisplaySetActivity familyDisplaySetActivity, FamilyDisplaySet.Attention attention) {
        this.activity = familyDisplaySetActivity;
        this.attention = attention;
    }

    // 编辑模式下，移除家庭成员
    static final void handleClick(FamilyDisplaySetActivity$FamilyShowHomeAdapter$1 listener, View view, JoinPoint joinPoint) {
        // Outside edit mode the icon is only a sort handle, so clicks do nothing.
        if (listener.activity.editMode) {
            FamilyDisplaySetActivity.accessRemoveFamilyMember(listener.activity, listener.attention.getFamilyUserId());
        }
    }

    /**
     * Same wrapping as the activity's onClick: handleClick runs only if SingleClickAspect runs the
     * closure.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] objArr = new Object[]{this, view, joinPoint};
            aspect.aroundClick(new FamilyDisplaySetActivity$FamilyShowHomeAdapter$1$AjcClosure1(objArr).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}

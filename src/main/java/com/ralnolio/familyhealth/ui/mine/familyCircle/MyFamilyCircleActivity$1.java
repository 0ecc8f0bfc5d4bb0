package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.FamilyList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Settings listener for one row. It keeps the activity and that row's family, so each row opens
 * settings for its own family.
 */
class MyFamilyCircleActivity$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint = null;
    final MyFamilyCircleActivity activity;
    final FamilyList.FamilyListInfo info;

    static {
        initStaticParts();
    }

    // Join point used to route onClick through SingleClickAspect
    private static void initStaticParts() {
        Factory factory = new Factory("MyFamilyCircleActivity.java", MyFamilyCircleActivity$1.class);
        clickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity$1",
                        "android.view.View", "view", "", "void"), 156);
    }

    MyFamilyCircleActivity$1(MyFamilyCircleActivity activity, FamilyList.FamilyListInfo familyListInfo) {
        this.activity = activity;
        this.info = familyListInfo;
    }

    /**
     * Opens FamilySetActivity with the family id under "familyId". The key must match what that
     * screen reads.
     */
    static final void handleClick(MyFamilyCircleActivity$1 listener, View view, JoinPoint joinPoint) {
        Bundle bundle = new Bundle();
        bundle.putString("familyId", listener.info.getFamilyId());
        listener.activity.navigateTo(FamilySetActivity.class, bundle);
    }

    @Override
    public void onClick(View view) {
        // Uses the same single-click routing as the activity: it packs {listener, view, join
        // point} and rethrows any Throwable unchanged.
        try {
            JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, view, point};
            aspect.aroundClick(new MyFamilyCircleActivity$1$ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

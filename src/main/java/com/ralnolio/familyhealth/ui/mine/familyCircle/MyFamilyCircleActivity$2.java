package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.FamilyList;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Action-button listener for one row. The creator flag is captured at bind time, and it decides
 * between inviting members and leaving.
 */
class MyFamilyCircleActivity$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint = null;
    final MyFamilyCircleActivity activity;
    final boolean creator;
    final FamilyList.FamilyListInfo info;

    static {
        initStaticParts();
    }

    // Join point used to route onClick through SingleClickAspect
    private static void initStaticParts() {
        Factory factory = new Factory("MyFamilyCircleActivity.java", MyFamilyCircleActivity$2.class);
        clickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity$2",
                        "android.view.View", "view", "", "void"), 166);
    }

    MyFamilyCircleActivity$2(MyFamilyCircleActivity activity, boolean creator, FamilyList.FamilyListInfo familyListInfo) {
        this.activity = activity;
        this.creator = creator;
        this.info = familyListInfo;
    }

    @Override
    public void onClick(View view) {
        try {
            // Uses the same single-click routing as the activity: it packs {listener, view, join
            // point} and rethrows any Throwable unchanged.
            JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, view, point};
            aspect.aroundClick(new MyFamilyCircleActivity$2$ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final void handleClick(MyFamilyCircleActivity$2 listener, View view, JoinPoint joinPoint) {
        // Creators open the invite screen with the family id under "familyId". The return keeps
        // them from ever reaching the exit dialog.
        if (listener.creator) {
            Bundle bundle = new Bundle();
            bundle.putString("familyId", listener.info.getFamilyId());
            listener.activity.navigateTo(InvateJoinFamilyActivity.class, bundle);
            return;
        }
        // Non-creators must confirm first. Leaving only happens from the dialog's yes callback.
        TipsDialog.create(listener.activity, listener.activity.getString(R.string.exit_family_circle), "", listener.activity.getString(R.string.enter), listener.activity.getString(R.string.cancel), new MyFamilyCircleActivity$2$1(listener)).show();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

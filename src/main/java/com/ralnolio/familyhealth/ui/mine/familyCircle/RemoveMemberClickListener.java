/*
 * Click listener for a member row's remove icon that asks for confirmation before anything is
 * removed. onClick wraps the click in a join point and closure for SingleClickAspect. When the
 * advice proceeds, handleClick shows a TipsDialog whose confirm action is a RemoveMemberListener.
 * This listener keeps the FamilySetActivity and member it was bound with, and RemoveMemberListener
 * reads both fields to call the server and update the list.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.FamilySet;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

class RemoveMemberClickListener implements View.OnClickListener {
    // join point of onClick, handed to SingleClickAspect
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Read by RemoveMemberListener after confirmation to show toasts and to reach items and
     * adapter.
     */
    final FamilySetActivity activity;
    /**
     * The member of the bound row; its id is sent for removal, and the same object is removed from
     * the list.
     */
    final FamilySet.FamilyUser user;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // The static join point names FamilySetActivity.java as its source file, and the aspect
        // receives that name.
        Factory factory = new Factory("FamilySetActivity.java", RemoveMemberClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.RemoveMemberClickListener",
                        "android.view.View", "view", "", "void"), 151);
    }

    RemoveMemberClickListener(FamilySetActivity activity, FamilySet.FamilyUser user){
        this.activity = activity;
        this.user = user;
    }

    // click body, run by SingleClickAspect through RemoveMemberClickListener.ClickClosure
    static final void handleClick(RemoveMemberClickListener listener, View v, JoinPoint joinPoint) {
        // Passing this listener rather than just the member gives RemoveMemberListener both the
        // activity and the user.
        TipsDialog.create(listener.activity,
                listener.activity.getString(R.string.dialog_remove_family), "",
                listener.activity.getString(R.string.enter), listener.activity.getString(R.string.cancel),
                new RemoveMemberListener(listener)).show();
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            // handleClick runs only if aroundClick proceeds through the closure; the state order
            // this, view, join point matches the casts in ClickClosure.run.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // rethrows the advice's Throwable unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            RemoveMemberClickListener.handleClick((RemoveMemberClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

package com.ralnolio.familyhealth.ui.home.adapter;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.FamilyDisplaySet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for a row's icon. It holds the adapter and the row's attention captured at bind
 * time.
 */
class FamilyDisplaySetAdapter$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart = null;
    final  FamilyDisplaySetAdapter adapter;
    final  FamilyDisplaySet.NoAttention attention;

    static {
        initJoinPoint();
    }

    FamilyDisplaySetAdapter$1(FamilyDisplaySetAdapter adapter, FamilyDisplaySet.NoAttention attention) {
        this.adapter = adapter;
        this.attention = attention;
    }

    /**
     * Runs once when the class loads, so staticPart is set before any onClick builds a join point.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("FamilyDisplaySetAdapter.java", FamilyDisplaySetAdapter$1.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.adapter.FamilyDisplaySetAdapter$1", "android.view.View", "view", "", "void"), 58);
    }

    /**
     * Goes through the static bridge because notifyItemClick is private. The id is read when the
     * click runs.
     */
    static final void handleClick(FamilyDisplaySetAdapter$1 listener, View view, JoinPoint joinPoint) {
        FamilyDisplaySetAdapter.callNotifyItemClick(listener.adapter, listener.attention.getFamilyUserId());
    }

    // Lets SingleClickAspect decide whether handleClick runs for this click.
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order must match the indices read in FamilyDisplaySetAdapter$1$AjcClosure1.run.
            Object[] state = new Object[]{this, view, joinPoint};
            aspect.aroundClick((new FamilyDisplaySetAdapter$1$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any Throwable unchanged without wrapping. The method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

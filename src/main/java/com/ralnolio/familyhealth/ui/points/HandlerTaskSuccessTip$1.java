package com.ralnolio.familyhealth.ui.points;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the tip's go button. Each click passes through SingleClickAspect before
 * handleClick.
 */
class HandlerTaskSuccessTip$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final HandlerTaskSuccessTip tip;

    HandlerTaskSuccessTip$1(HandlerTaskSuccessTip handlerTaskSuccessTip) {
        tip = handlerTaskSuccessTip;
    }

    /**
     * Describes onClick once for the join points that onClick builds.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("HandlerTaskSuccessTip.java", HandlerTaskSuccessTip$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.points.HandlerTaskSuccessTip$1", "android.view.View", "v", "", "void"), 50);
    }

    static {
        // Runs at class load, so ajc$tjp_0 is set before the first click.
        ajc$preClinit();
    }

    static final void handleClick(HandlerTaskSuccessTip$1 listener, View v, JoinPoint joinPoint) {
        // The login check is done inside MyPointsActivity.start.
        MyPointsActivity.start(v.getContext());
    }

    // the click goes through the single-click aspect, which decides whether handleClick runs
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
            SingleClickAspect d= SingleClickAspect.aspectOf();
            d.aroundClick(new HandlerTaskSuccessTip$1$AjcClosure1(new Object[]{this,v,joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable tw) {
            throw sneakyThrow(tw);
        }
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }


}

package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for the subtitle view. handleClick, reached only via SingleClickAspect, calls
 * submitBind.
 */
class BearInfoListActivity$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPointcut = null;
    final BearInfoListActivity activity;

    BearInfoListActivity$1(BearInfoListActivity bearInfoListActivity) {
        this.activity = bearInfoListActivity;
    }

    static final void handleClick(BearInfoListActivity$1 listener, View view, JoinPoint joinPoint) {
        listener.activity.submitBind();
    }

    // 描述 onClick 执行点的静态连接点，供点击切面使用
    private static void initPointcut() {
        Factory factory = new Factory("BearInfoListActivity.java", BearInfoListActivity$1.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.BearInfoListActivity$1", "android.view.View", "v", "", "void"), 94);
    }

    static {
        // Runs at class load, so clickPointcut exists before any onClick.
        initPointcut();
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, view, joinPoint};
            // The handler is reached only through this closure handed to SingleClickAspect.
            singleClickAspect.aroundClick(new BearInfoListActivity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出切面中的受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Always throws. The return type only allows the throw in onClick.
        throw (T) thrown;
    }
}

package com.ralnolio.familyhealth.ui.guide;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the last guide page. onClick does no work itself; the work is in
 * handleGuideClick, reached only through the click aspect.
 */
class GuideActivity$GuideViewPagerAdapter$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPointcut = null;
    final GuideActivity.GuideViewPagerAdapter adapter;

    GuideActivity$GuideViewPagerAdapter$1(GuideActivity.GuideViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    static final void handleGuideClick(GuideActivity$GuideViewPagerAdapter$1 listener, View view, JoinPoint joinPoint) {
        GuideActivity.preUtils.putBoolean("guide_page_show", true);
        listener.adapter.activity.jumpToMain();
    }

    // 描述 onClick 执行点的静态连接点，供点击切面使用
    private static void initPointcut() {
        Factory factory = new Factory("GuideActivity.java", GuideActivity$GuideViewPagerAdapter$1.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.guide.GuideActivity$GuideViewPagerAdapter$1", "android.view.View", "v", "", "void"), 67);
    }

    static {
        // Runs at class load, so clickPointcut is set before any onClick builds a join point from
        // it.
        initPointcut();
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, view, joinPoint};
            // The handler is not called here. It is packed with this listener, the view and the
            // join point into a closure and handed to SingleClickAspect. handleGuideClick runs
            // only through that closure's run().
            singleClickAspect.aroundClick(new GuideActivity$GuideViewPagerAdapter$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出切面中的受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The method always throws. Its return type lets callers write throw so the compiler sees
        // onClick end.
        throw (T) thrown;
    }
}

package com.ralnolio.familyhealth.ui.home.adapter;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for one banner image. It holds the adapter and the banner index captured at bind
 * time.
 */
class BannerAdapter$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart = null;
    final  BannerAdapter adapter;
    final  int position;

    static {
        initJoinPoint();
    }

    BannerAdapter$1(BannerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Runs once when the class loads, so staticPart is set before any onClick uses it.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("BannerAdapter.java", BannerAdapter$1.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.adapter.BannerAdapter$1", "android.view.View", "v", "", "void"), 57);
    }

    /**
     * The item listener is optional. With none set, a click does nothing.
     */
    static final void handleClick(BannerAdapter$1 listener, View view, JoinPoint joinPoint) {
        if(listener.adapter.itemClickListener != null) {
            listener.adapter.itemClickListener.onItemClick(listener.position);
        }
    }

    // Lets SingleClickAspect decide whether handleClick runs for this click.
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order must match the indices read in BannerAdapter$1$AjcClosure1.run.
            Object[] state = new Object[]{this, view, joinPoint};
            aspect.aroundClick((new BannerAdapter$1$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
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

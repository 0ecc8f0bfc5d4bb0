package com.ralnolio.familyhealth.ui.shop;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for a CommodityView that opens the bean's goodsUrl. Each click goes through
 * SingleClickAspect before handleClick runs.
 */
class CommodityView$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickPointcut = null;
    final CommodityView commodityView;
    final CommodityBean bean;

    static {
        initFactory();
    }

    private static void initFactory() {
        Factory factory = new Factory("CommodityView.java", CommodityView$1.class);
        // Join point description for onClick, built once when the class loads and reused for every
        // click.
        onClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.shop.CommodityView$1", "android.view.View", "v", "", "void"), 104);
    }

    CommodityView$1(CommodityView commodityView, CommodityBean bean) {
        this.commodityView = commodityView;
        this.bean = bean;
    }

    static final void handleClick(CommodityView$1 listener, View view, JoinPoint point) {
        BaseWebViewActivity.start(view.getContext(), listener.bean.goodsUrl, "");
    }

    @Override
    public void onClick(View view) {
        // the click is passed through SingleClickAspect before handleClick runs
        try {
            JoinPoint point = Factory.makeJP(onClickPointcut, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The args order must match what CommodityView$1$AjcClosure1 reads: listener, view,
            // join point.
            Object[] args = new Object[]{this, view, point};
            aspect.aroundClick((new CommodityView$1$AjcClosure1(args)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * The cast to T is unchecked after erasure, so a checked Throwable from the aspect passes
     * through undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

package com.ralnolio.familyhealth.ui.shop.fragment;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for one commodity row. It keeps the bean it was created with, so a click opens
 * that bean even though the holder gets a new listener on each bind.
 */
class CommodityPageFragment$CommodityHoler$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final /* synthetic */ CommodityPageFragment.CommodityHoler this$0;
    final /* synthetic */ CommodityBean val$bean;

    static {
        ajc$preClinit();
    }

    /**
     * Built once when the class loads, so each click only adds its own join point.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("CommodityPageFragment.java", CommodityPageFragment$CommodityHoler$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.shop.fragment.CommodityPageFragment$CommodityHoler$1", "android.view.View", "v", "", "void"), 223);
    }

    CommodityPageFragment$CommodityHoler$1(CommodityPageFragment.CommodityHoler commodityHoler, CommodityBean commodityBean) {
        this.this$0 = commodityHoler;
        this.val$bean = commodityBean;
    }

    // Original click body, invoked by the aspect through the closure
    static final void onClickImpl(CommodityPageFragment$CommodityHoler$1 listener, View view, JoinPoint joinPoint) {
        // Opens the commodity's goodsUrl in the web view activity.
        BaseWebViewActivity.start(view.getContext(), listener.val$bean.goodsUrl, "");
    }

    @Override
    public void onClick(View view) {
        try {
            // The click body is not called directly. The closure goes to the aspect, so whether it
            // runs is up to the aspect.
            JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_0, (Object) this, (Object) this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = {this, view, joinPointMakeJP};
            singleClickAspect.aroundClick(new CommodityPageFragment$CommodityHoler$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Lets checked throwables from the aspect pass through onClick, which cannot declare
            // them.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

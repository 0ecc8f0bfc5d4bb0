package com.ralnolio.familyhealth.ui.shop.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Unpacks the listener, view and join point in the order onClick stored them, then runs the click
 * body. The body is void, so run returns null.
 */
public class CommodityPageFragment$CommodityHoler$1$AjcClosure1 extends AroundClosure {
    public CommodityPageFragment$CommodityHoler$1$AjcClosure1(Object[] args) { super(args); }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        com.ralnolio.familyhealth.ui.shop.fragment.CommodityPageFragment$CommodityHoler$1.onClickImpl((com.ralnolio.familyhealth.ui.shop.fragment.CommodityPageFragment$CommodityHoler$1)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.order.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the arguments of ShopOrderListFragment.onClick into handleRightClick.
 */
public class ShopOrderListFragment$AjcClosure1 extends AroundClosure {
    public ShopOrderListFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The order is fragment, view, join point, as packed in onClick.
        Object[] state = this.state;
        ShopOrderListFragment.handleRightClick((ShopOrderListFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.order.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the arguments of the row listener's onClick into handleClick.
 */
public class ShopOrderListFragment$OrderListHolder$1$AjcClosure1 extends AroundClosure {
    public ShopOrderListFragment$OrderListHolder$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The order is listener, view, join point, as packed in onClick.
        Object[] state = this.state;
        ShopOrderListFragment$OrderListHolder$1.handleClick((ShopOrderListFragment$OrderListHolder$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

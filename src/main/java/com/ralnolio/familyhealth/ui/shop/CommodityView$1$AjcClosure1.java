package com.ralnolio.familyhealth.ui.shop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs CommodityView$1.handleClick with the state array built in onClick, in the order listener,
 * view, join point.
 */
public class CommodityView$1$AjcClosure1 extends AroundClosure {
    public CommodityView$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CommodityView$1.handleClick((CommodityView$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

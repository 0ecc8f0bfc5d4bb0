package com.ralnolio.familyhealth.ui.shop;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs handleClick with the state array built in onClick, in the order this, view, join point.
 */
public class CartGoodsView$AjcClosure1 extends AroundClosure {
    public CartGoodsView$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CartGoodsView.handleClick((CartGoodsView) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

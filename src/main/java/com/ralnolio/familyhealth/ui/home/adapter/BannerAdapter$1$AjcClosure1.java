package com.ralnolio.familyhealth.ui.home.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Reads state in the order onClick packs it: listener, view, join point. These must stay in step.
 */
public class BannerAdapter$1$AjcClosure1 extends AroundClosure {
    public BannerAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        BannerAdapter$1.handleClick((BannerAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

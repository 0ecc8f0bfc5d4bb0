package com.ralnolio.familyhealth.ui.shop.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the listener, view and join point in the order onClick stored them, and runs the click
 * body. The body is void, so run returns null.
 */
public class ChoiceFragment$7$AjcClosure1 extends AroundClosure {
    public ChoiceFragment$7$AjcClosure1(Object[] args) { super(args); }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment$7.onClickImpl((com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment$7)state[0], (View)state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.home.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FamilyDisplaySetAdapter$1$AjcClosure1 extends AroundClosure {
    public FamilyDisplaySetAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Reads state in the order onClick packs it: listener, view, join point. Both sides must
     * change together.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FamilyDisplaySetAdapter$1.handleClick((FamilyDisplaySetAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

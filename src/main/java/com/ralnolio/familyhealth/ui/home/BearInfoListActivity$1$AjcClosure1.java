package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BearInfoListActivity$1$AjcClosure1 extends AroundClosure {
    public BearInfoListActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state holds listener, view and join point in the order onClick packs them. The args
        // parameter is unused.
        BearInfoListActivity$1.handleClick((BearInfoListActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

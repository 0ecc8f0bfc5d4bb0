package com.ralnolio.familyhealth.ui.message.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the click state through the single-click aspect and calls the real click body when run.
 */
public class SystemNotiAdapter$1$AjcClosure1 extends AroundClosure {
    public SystemNotiAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        // The indexes must match the array built in onClick: 0 is the listener, 1 the view, 2 the
        // join point.
        SystemNotiAdapter$1.onClickAction((SystemNotiAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

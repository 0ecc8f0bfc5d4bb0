package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RemoveMemberClickListener$AjcClosure1 extends AroundClosure {
    public RemoveMemberClickListener$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Unpacks the listener, view and join point in the order onClick stored them, then calls
        // handleClick; args goes unused.
        Object[] state = this.state;
        RemoveMemberClickListener.handleClick((RemoveMemberClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

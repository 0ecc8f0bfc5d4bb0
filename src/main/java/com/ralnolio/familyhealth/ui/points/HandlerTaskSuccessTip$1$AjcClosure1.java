package com.ralnolio.familyhealth.ui.points;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the listener, the view and the join point. Its run passes them to
 * HandlerTaskSuccessTip$1.handleClick.
 */
public class HandlerTaskSuccessTip$1$AjcClosure1 extends AroundClosure {
    public HandlerTaskSuccessTip$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The order of state must match the array built in onClick: listener, view, join point.
        HandlerTaskSuccessTip$1.handleClick((HandlerTaskSuccessTip$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

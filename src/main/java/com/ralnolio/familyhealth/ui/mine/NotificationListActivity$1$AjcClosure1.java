package com.ralnolio.familyhealth.ui.mine;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure the single-click aspect proceeds through. Its state holds the listener, the clicked view
 * and the join point, in that order.
 */
public  class NotificationListActivity$1$AjcClosure1 extends AroundClosure {

    public NotificationListActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        NotificationListActivity$1.handleClick((NotificationListActivity$1)
        state[0],
                (View) state[1], (JoinPoint)state[2]);
        return null;
    }
}

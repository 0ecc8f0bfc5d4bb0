/*
 * Around-closure holding the activity, the clicked view and the join point; when the click aspect
 * runs it, run passes them from its stored state to OrderDetailsActivity.handleClick.
 */
package com.ralnolio.familyhealth.ui.order;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderDetailsClickClosure extends AroundClosure {
    public OrderDetailsClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        OrderDetailsActivity.handleClick((OrderDetailsActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

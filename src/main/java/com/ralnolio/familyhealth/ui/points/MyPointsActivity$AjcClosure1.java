package com.ralnolio.familyhealth.ui.points;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the activity, the view and the join point. Its run passes them to
 * MyPointsActivity.handleClick.
 */
public class MyPointsActivity$AjcClosure1 extends AroundClosure {

    public MyPointsActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The order of state must match the array built in onClick: activity, view, join point.
        MyPointsActivity.handleClick((MyPointsActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}

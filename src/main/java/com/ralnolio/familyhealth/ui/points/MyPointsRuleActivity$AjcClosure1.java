package com.ralnolio.familyhealth.ui.points;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the activity, the view and the join point. Its run passes them to
 * MyPointsRuleActivity.handleClick.
 */
public class MyPointsRuleActivity$AjcClosure1 extends AroundClosure {

    public MyPointsRuleActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The order of state must match the array built in onClick.
        MyPointsRuleActivity.handleClick((MyPointsRuleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}

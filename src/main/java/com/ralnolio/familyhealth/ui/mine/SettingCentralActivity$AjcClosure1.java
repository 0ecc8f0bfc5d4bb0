package com.ralnolio.familyhealth.ui.mine;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure the single-click aspect proceeds through. Its state holds the activity, the clicked view
 * and the join point, in that order.
 */
public  class SettingCentralActivity$AjcClosure1 extends AroundClosure {

    public SettingCentralActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SettingCentralActivity.handleClick((SettingCentralActivity)
        state[0],
                (View) state[1], (JoinPoint)state[2]);
        return null;
    }
}

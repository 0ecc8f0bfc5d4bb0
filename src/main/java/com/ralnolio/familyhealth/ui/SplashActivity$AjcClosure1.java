package com.ralnolio.familyhealth.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure: run takes the activity, view and join point from state and calls
 * handleClick.
 */
public class SplashActivity$AjcClosure1 extends AroundClosure {
    public SplashActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SplashActivity.handleClick((SplashActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

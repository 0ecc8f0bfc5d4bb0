package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BraceletStepNumActivity$AjcClosure1 extends AroundClosure {
    public BraceletStepNumActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices must match the array built in onClick: activity, view, join point.
        BraceletStepNumActivity.openCalendar((BraceletStepNumActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FamilyDisplaySetActivity$AjcClosure1 extends AroundClosure {
    public FamilyDisplaySetActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indexes follow the objArr built in onClick(View): activity, view, join point.
        Object[] state = this.state;
        FamilyDisplaySetActivity.handleViewClick((FamilyDisplaySetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FamilyDisplaySetActivity$FamilyShowHomeAdapter$1$AjcClosure1 extends AroundClosure {
    public FamilyDisplaySetActivity$FamilyShowHomeAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indexes follow the listener's onClick objArr: listener, view, join point.
        Object[] state = this.state;
        FamilyDisplaySetActivity$FamilyShowHomeAdapter$1.handleClick((FamilyDisplaySetActivity$FamilyShowHomeAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

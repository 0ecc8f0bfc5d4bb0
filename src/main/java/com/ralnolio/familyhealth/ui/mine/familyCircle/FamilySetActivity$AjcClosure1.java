package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FamilySetActivity$AjcClosure1 extends AroundClosure {
    public FamilySetActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FamilySetActivity.handleClick((FamilySetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

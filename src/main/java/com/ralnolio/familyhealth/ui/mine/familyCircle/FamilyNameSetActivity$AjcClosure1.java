package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FamilyNameSetActivity$AjcClosure1 extends AroundClosure {
    public FamilyNameSetActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state holds activity, view and join point in the order onClick built them; args is not
        // used.
        Object[] state = this.state;
        FamilyNameSetActivity.handleClick((FamilyNameSetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

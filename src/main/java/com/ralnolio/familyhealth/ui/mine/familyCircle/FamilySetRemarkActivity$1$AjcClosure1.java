package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FamilySetRemarkActivity$1$AjcClosure1 extends AroundClosure {
    public FamilySetRemarkActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // state holds {listener, view, join point} in the order FamilySetRemarkActivity$1.onClick
        // builds it. The casts depend on that order.
        Object[] state = this.state;
        FamilySetRemarkActivity$1.handleClick((FamilySetRemarkActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

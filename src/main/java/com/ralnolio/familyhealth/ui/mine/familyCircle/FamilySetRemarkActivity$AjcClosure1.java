package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FamilySetRemarkActivity$AjcClosure1 extends AroundClosure {
    public FamilySetRemarkActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Unpacks {activity, view, join point} in the order onClick stores them, then runs the
        // real click body.
        Object[] state = this.state;
        FamilySetRemarkActivity.handleClick((FamilySetRemarkActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

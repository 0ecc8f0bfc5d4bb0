package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InvateJoinFamilyActivity$AjcClosure1 extends AroundClosure {
    public InvateJoinFamilyActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Casts state in the order {activity, view, join point} that
        // InvateJoinFamilyActivity.onClick stores it, then runs handleClick.
        Object[] state = this.state;
        InvateJoinFamilyActivity.handleClick((InvateJoinFamilyActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure for onClick. run ignores its argument and reads the state array built in onClick: 0
 * activity, 1 view, 2 join point.
 */
public class CreateFamilyCircleActivity$AjcClosure1 extends AroundClosure {
    public CreateFamilyCircleActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = this.state;
        CreateFamilyCircleActivity.handleCreateClick((CreateFamilyCircleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The aspect runs this to continue the click. The indexes match the order onClick packs them:
 * listener, view, join point.
 */
public class MyFamilyCircleActivity$2$ClickClosure extends AroundClosure {
    public MyFamilyCircleActivity$2$ClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MyFamilyCircleActivity$2.handleClick((MyFamilyCircleActivity$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

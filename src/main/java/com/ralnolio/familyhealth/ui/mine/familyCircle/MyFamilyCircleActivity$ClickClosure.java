package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The aspect runs this to continue the click. The indexes match the order onClick packs: activity,
 * view, join point.
 */
public class MyFamilyCircleActivity$ClickClosure extends AroundClosure {
    public MyFamilyCircleActivity$ClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MyFamilyCircleActivity.handleClick((MyFamilyCircleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

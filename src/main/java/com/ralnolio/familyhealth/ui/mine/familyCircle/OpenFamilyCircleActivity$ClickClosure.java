package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The aspect runs this to continue the click. The indexes match the order onClick packs: activity,
 * view, join point.
 */
public class OpenFamilyCircleActivity$ClickClosure extends AroundClosure {
    public OpenFamilyCircleActivity$ClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        OpenFamilyCircleActivity.handleClick((OpenFamilyCircleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure handed to SingleClickAspect; running it performs the actual click handling.
 */
public class AddClockActivity$AjcClosure1 extends AroundClosure {
    public AddClockActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the state in the order onClick built it; the args parameter is ignored.
        AddClockActivity.handleClick((AddClockActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}

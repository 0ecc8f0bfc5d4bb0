package com.ralnolio.familyhealth.ui.devices.blood;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around closure that runs the single-click handler's body.
 */
public class BloodChecklistActivity$AjcClosure1 extends AroundClosure {
    public BloodChecklistActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state slots hold the activity, view and join point, in that order.
        BloodChecklistActivity.handleClick((BloodChecklistActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

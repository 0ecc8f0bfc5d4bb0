package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * state holds {activity, view, join point} in the order onClick builds the array. Changing that
 * order breaks these casts.
 */
public class BraceletShakeActivity$AjcClosure1 extends AroundClosure {
    public BraceletShakeActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        BraceletShakeActivity.handleClick((BraceletShakeActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}

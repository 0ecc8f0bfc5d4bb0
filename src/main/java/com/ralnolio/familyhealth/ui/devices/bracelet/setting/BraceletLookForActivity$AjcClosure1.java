package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure handed to SingleClickAspect; running it performs the actual click handling.
 */
public class BraceletLookForActivity$AjcClosure1 extends AroundClosure {
    public BraceletLookForActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the state in the order onClick built it; the args parameter is ignored.
        BraceletLookForActivity.handleClick((BraceletLookForActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}

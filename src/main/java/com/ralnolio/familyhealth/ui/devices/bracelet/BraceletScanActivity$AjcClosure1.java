package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BraceletScanActivity$AjcClosure1 extends AroundClosure {
    public BraceletScanActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Casts state in the order BraceletScanActivity.onClick builds it: activity, view, join point.
     */
    @Override
    public Object run(Object[] args) {
        BraceletScanActivity.handleClick((BraceletScanActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}

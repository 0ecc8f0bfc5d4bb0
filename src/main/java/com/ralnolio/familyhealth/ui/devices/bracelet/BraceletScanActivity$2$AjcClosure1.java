package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BraceletScanActivity$2$AjcClosure1 extends AroundClosure {
    public BraceletScanActivity$2$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Unpacks state in the order BraceletScanActivity$2.onClick builds it and calls its
     * handleClick.
     */
    @Override
    public Object run(Object[] args) {
        BraceletScanActivity$2.handleClick((BraceletScanActivity$2) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}

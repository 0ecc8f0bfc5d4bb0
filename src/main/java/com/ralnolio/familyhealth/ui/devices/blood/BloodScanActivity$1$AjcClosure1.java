package com.ralnolio.familyhealth.ui.devices.blood;

public class BloodScanActivity$1$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure {
    public BloodScanActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Unpacks the saved listener, view and join point, then runs the listener's click body.
     */
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BloodScanActivity$1.handleClickAdvice((BloodScanActivity$1) state[0], (android.view.View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}

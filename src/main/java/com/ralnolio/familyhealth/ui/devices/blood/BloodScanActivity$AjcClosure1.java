package com.ralnolio.familyhealth.ui.devices.blood;

public class BloodScanActivity$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure {
    public BloodScanActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Unpacks the activity, view and join point and runs the activity's own click body.
     */
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BloodScanActivity.handleClickAdvice((BloodScanActivity) state[0], (android.view.View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}

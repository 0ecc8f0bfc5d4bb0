package com.ralnolio.familyhealth.ui.devices.blood;

public class BloodScanActivity$2$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure {
    public BloodScanActivity$2$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BloodScanActivity$2.handleClickAdvice((BloodScanActivity$2) state[0], (android.view.View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
        return null;
    }
}

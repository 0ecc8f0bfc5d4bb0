package com.ralnolio.familyhealth.ui.devices.blood;

public class BloodScanActivity$6$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure {
    public BloodScanActivity$6$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * The state holds the listener, the dialog, the boxed which and the join point. which is
     * unboxed back to int here.
     */
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        BloodScanActivity$6.handleClickAdvice((BloodScanActivity$6) state[0], (android.content.DialogInterface) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (org.aspectj.lang.JoinPoint) state[3]);
        return null;
    }
}

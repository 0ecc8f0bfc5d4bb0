package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClockSettingActivity$1$AjcClosure1 extends AroundClosure {
    public ClockSettingActivity$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state holds the array built in onClick: listener, view, join point, in that order.
        ClockSettingActivity$1.onSwitchClick((ClockSettingActivity$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

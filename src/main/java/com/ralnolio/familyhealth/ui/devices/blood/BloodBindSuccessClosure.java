/*
 * Passes a click from BloodBindSuccessActivity.onClick on to its handleClick when
 * SingleClickAspect runs the closure, unpacking activity, view and join point from state.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BloodBindSuccessClosure extends AroundClosure {
  public BloodBindSuccessClosure(Object[] args) { super(args); }
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    BloodBindSuccessActivity.handleClick((BloodBindSuccessActivity) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}

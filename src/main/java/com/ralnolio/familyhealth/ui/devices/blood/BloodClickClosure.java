/*
 * Passes a click from BloodActivity.onClick on to BloodActivity.handleClick when SingleClickAspect
 * runs the closure, unpacking activity, view and join point from state.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BloodClickClosure extends AroundClosure {
  public BloodClickClosure(Object[] args) { super(args); }
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    BloodActivity.handleClick((BloodActivity) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}

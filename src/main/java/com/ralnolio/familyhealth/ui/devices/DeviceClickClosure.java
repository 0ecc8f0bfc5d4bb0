/*
 * Passes a device row click on to DeviceClickListener.handleClick once SingleClickAspect runs the
 * closure, unpacking the listener, view and join point from state.
 */
package com.ralnolio.familyhealth.ui.devices;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DeviceClickClosure extends AroundClosure {
  public DeviceClickClosure(Object[] args) { super(args); }
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    DeviceClickListener.handleClick((DeviceClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}

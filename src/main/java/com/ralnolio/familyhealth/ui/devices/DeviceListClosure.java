package com.ralnolio.familyhealth.ui.devices;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs DeviceListActivity.handleClick with the state captured in onClick. It ignores the run
 * arguments.
 */
public class DeviceListClosure extends AroundClosure {
  public DeviceListClosure(Object[] args) { super(args); }
  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;
    DeviceListActivity.handleClick((DeviceListActivity) state[0], (View) state[1], (JoinPoint) state[2]);
    return null;
  }
}

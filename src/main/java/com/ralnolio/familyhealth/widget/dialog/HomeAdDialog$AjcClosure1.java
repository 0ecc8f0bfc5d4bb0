package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the dialog, view and join point in the order onClick stores them.
 */
public class HomeAdDialog$AjcClosure1
  extends AroundClosure
{
  public HomeAdDialog$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  /**
   * args goes unused. The values come from the state array only.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    HomeAdDialog.handleClick((HomeAdDialog)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}

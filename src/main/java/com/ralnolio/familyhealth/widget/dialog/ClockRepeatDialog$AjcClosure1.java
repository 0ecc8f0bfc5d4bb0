package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Carries the dialog, the clicked view and the join point, in that order, to handleClick.
 */
public class ClockRepeatDialog$AjcClosure1
  extends AroundClosure
{
  public ClockRepeatDialog$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  /**
   * args is ignored. Everything comes from the state array filled in onClick.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    ClockRepeatDialog.handleClick((ClockRepeatDialog)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}

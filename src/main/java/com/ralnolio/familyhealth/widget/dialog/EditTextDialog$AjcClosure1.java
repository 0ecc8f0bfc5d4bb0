package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the dialog, view and join point in the order onClick stores them.
 */
public class EditTextDialog$AjcClosure1
  extends AroundClosure
{
  public EditTextDialog$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  /**
   * args goes unused. The values come from the state array only.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    EditTextDialog.handleClick((EditTextDialog)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}

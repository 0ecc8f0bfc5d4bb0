package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Passes the dialog, view and join point, in that order, to handleClick.
 */
public class ImagePickDialog$AjcClosure1
  extends AroundClosure
{
  public ImagePickDialog$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  /**
   * args is ignored. Everything comes from the state array set in onClick.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    ImagePickDialog.handleClick((ImagePickDialog)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}

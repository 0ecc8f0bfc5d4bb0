package com.ralnolio.familyhealth.ui.order;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RefundListActivity$1$AjcClosure1 extends AroundClosure {
  public RefundListActivity$1$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // The state order {listener, view, join point} is set in RefundListActivity$1.onClick.
    // Changing that order breaks these casts.
    Object[] state = this.state;    RefundListActivity$1.handleClick((RefundListActivity$1) state[0],(View) state[1],(JoinPoint)state[2]);
    return null;
  }
}

package com.ralnolio.familyhealth.ui.order;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RefundDetailActivity$AjcClosure1 extends AroundClosure {
  public RefundDetailActivity$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // The state order {activity, view, join point} is set in RefundDetailActivity.onClick.
    // Changing that order breaks these casts.
    Object[] state = this.state;    RefundDetailActivity.handleClick((RefundDetailActivity) state[0],(View) state[1],(JoinPoint)state[2]);
    return null;
  }
}

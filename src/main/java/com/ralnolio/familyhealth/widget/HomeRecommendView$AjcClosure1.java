package com.ralnolio.familyhealth.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HomeRecommendView$AjcClosure1 extends AroundClosure {
  public HomeRecommendView$AjcClosure1(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Unpacks onClick's state in its fixed order: owner view, clicked view, join point.
    Object[] state = this.state;
    HomeRecommendView.handleClick((HomeRecommendView)state[0], (View)state[1], (JoinPoint)state[2]);
    return null;
  }
}

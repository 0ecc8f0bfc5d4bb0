package com.ralnolio.familyhealth.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs CalendarView.handleClick with the state packed in CalendarView.onClick.
 */
public class CalendarViewAjcClosure1 extends AroundClosure { 
   public CalendarViewAjcClosure1(Object[] args) { 
       super(args); 
    } 
   @Override
   public Object run(Object[] args) { 
      // Indices follow the array built in onClick: the view, the clicked View, the join point.
      Object[] state = this.state; 
      CalendarView.handleClick((CalendarView) state[0], (android.view.View) state[1], (JoinPoint) state[2]); 
       return null;
   }
}

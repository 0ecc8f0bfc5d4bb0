package com.ralnolio.familyhealth.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs ItemClickListener.handleClick with the state packed in ItemClickListener.onClick.
 */
public class ItemClickListenerAjcClosure1 extends AroundClosure { 
   public ItemClickListenerAjcClosure1(Object[] args) { 
       super(args); 
    } 
   @Override
   public Object run(Object[] args) { 
      Object[] state = this.state; 
      // Indices follow the array built in onClick: the listener, the clicked View, the join point.
      ItemClickListener.handleClick((ItemClickListener) state[0], (android.view.View) state[1], (JoinPoint) state[2]); 
       return null;
   }
}

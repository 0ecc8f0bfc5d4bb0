package com.ralnolio.familyhealth.ui.mine.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the listener, the view and the join point in state, in that order, and passes them to
 * MenuItemClickListener.handleClick. Returns null because onClick returns nothing.
 */
public class MenuItemClickListenerAjcClosure1 extends AroundClosure {
    public MenuItemClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        MenuItemClickListener inst = (MenuItemClickListener) state[0];
        View view = (View) state[1];
        JoinPoint point = (JoinPoint) state[2];

        MenuItemClickListener.handleClick(inst, view, point);

        return null;
    }
}

package com.ralnolio.familyhealth.ui.mine.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the listener, the view and the join point in state, in that order, and passes them to
 * GridItemClickListener.handleClick. Returns null because onClick returns nothing.
 */
public class GridItemClickListenerAjcClosure1 extends AroundClosure {
    public GridItemClickListenerAjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        GridItemClickListener inst = (GridItemClickListener) state[0];
        View view = (View) state[1];
        JoinPoint point = (JoinPoint) state[2];

        GridItemClickListener.handleClick(inst, view, point);

        return null;
    }
}

package com.ralnolio.familyhealth.ui.points;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The closure handed to SingleClickAspect. It carries the click's arguments until the real click
 * body runs.
 */
public class PointsTaskView$AjcClosure1 extends AroundClosure {
    public PointsTaskView$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indexes follow the array built in PointsTaskView.onClick. Null is returned because
        // onClick is void.
        PointsTaskView.dispatchClickJump(((PointsTaskView) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
        return null;
    }
}

package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BearInfoListActivity$MyViewHolder$1$AjcClosure1 extends AroundClosure {
    public BearInfoListActivity$MyViewHolder$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order is listener, view, join point, matching the array built in onClick. The args
        // parameter is ignored.
        BearInfoListActivity$MyViewHolder$1.handleSelect((BearInfoListActivity$MyViewHolder$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

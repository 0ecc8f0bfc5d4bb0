package com.ralnolio.familyhealth.ui.guide;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NoviceGuidePageActivity$AjcClosure1 extends AroundClosure {
    public NoviceGuidePageActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State order is activity, view, join point, matching the array built in onClick. The args
        // parameter is not read.
        NoviceGuidePageActivity.handleGuideClick((NoviceGuidePageActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

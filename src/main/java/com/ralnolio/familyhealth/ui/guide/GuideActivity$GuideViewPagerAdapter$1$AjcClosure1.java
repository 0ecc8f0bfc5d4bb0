package com.ralnolio.familyhealth.ui.guide;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuideActivity$GuideViewPagerAdapter$1$AjcClosure1 extends AroundClosure {
    public GuideActivity$GuideViewPagerAdapter$1$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state holds listener, view and join point in the order onClick packs them. The args
        // parameter is not read, and null is returned because onClick is void.
        GuideActivity$GuideViewPagerAdapter$1.handleGuideClick((GuideActivity$GuideViewPagerAdapter$1) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

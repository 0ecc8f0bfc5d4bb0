package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchemeListActivity$2$AjcClosure1 extends AroundClosure {
    public SchemeListActivity$2$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Reads state in the order onClick packs it: listener, view, join point. Both sides must
     * change together.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SchemeListActivity$2.handleClick((SchemeListActivity$2) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}

package com.ralnolio.familyhealth.ui.recommend;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The closure handed to SingleClickAspect, carrying the chat button's click arguments.
 */
public class VideoDetailsActivity$2$AjcClosure1 extends AroundClosure {
    public VideoDetailsActivity$2$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indexes follow the array built in VideoDetailsActivity$2.onClick. Null is returned
        // because onClick is void.
        VideoDetailsActivity$2.dispatchClick(((VideoDetailsActivity$2) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
        return null;
    }
}

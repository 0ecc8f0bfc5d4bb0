package com.ralnolio.familyhealth.ui.shop.fragment;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Retry listener for the error view.
 */
class ChoiceFragment$7 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final /* synthetic */ ChoiceFragment this$0;

    static {
        ajc$preClinit();
    }

    /**
     * The static part is made once when the class loads, so each click only builds its own join
     * point.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ChoiceFragment.java", ChoiceFragment$7.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment$7", "android.view.View", "v", "", "void"), 230);
    }

    ChoiceFragment$7(ChoiceFragment this$0) {
        this.this$0 = this$0;
    }

    // Original click body, invoked by the aspect through the closure
    static final void onClickImpl(ChoiceFragment$7 listener, View view, JoinPoint joinPoint) {
        // Reloads first, then hides the error view. A reload that fails later shows it again
        // through showError.
        listener.this$0.initData();
        listener.this$0.errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        try {
            // onClick never calls onClickImpl itself. The closure goes to the aspect, so whether
            // the body runs is up to the aspect.
            JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_0, (Object) this, (Object) this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = {this, view, joinPointMakeJP};
            singleClickAspect.aroundClick(new ChoiceFragment$7$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Lets checked throwables from the aspect leave onClick, which cannot declare them.
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

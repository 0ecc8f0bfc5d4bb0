package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.SchemeListBean;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for a whole scheme row. It holds the activity and the row's bean captured at bind
 * time.
 */
class SchemeListActivity$3 implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart = null;
    final  SchemeListActivity activity;
    final  SchemeListBean.DataListBean bean;

    static {
        initJoinPoint();
    }

    SchemeListActivity$3(SchemeListActivity activity, SchemeListBean.DataListBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    /**
     * Runs once when the class loads, so staticPart is set before any onClick builds a join point.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("SchemeListActivity.java", SchemeListActivity$3.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.SchemeListActivity$3", "android.view.View", "v", "", "void"), 120);
    }

    /**
     * Opens the bean's H5 page titled with the scheme name. Unlike the consult button, there is no
     * login check.
     */
    static final void handleClick(SchemeListActivity$3 listener, View view, JoinPoint joinPoint) {
        BaseWebViewActivity.start(ToastUtils.getContext(), listener.bean.getH5Url(), listener.bean.getScheName());
    }

    // Lets SingleClickAspect decide whether handleClick runs for this click.
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order must match the indices read in SchemeListActivity$3$AjcClosure1.run.
            Object[] state = new Object[]{this, view, joinPoint};
            aspect.aroundClick((new SchemeListActivity$3$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any Throwable unchanged without wrapping. The method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

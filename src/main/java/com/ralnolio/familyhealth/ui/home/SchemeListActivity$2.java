package com.ralnolio.familyhealth.ui.home;

import android.text.TextUtils;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.mode.SchemeListBean;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the consult button. It holds the activity and the row's bean captured at bind
 * time.
 */
class SchemeListActivity$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart staticPart = null;
    final  SchemeListActivity activity;
    final  SchemeListBean.DataListBean bean;

    static {
        initJoinPoint();
    }

    SchemeListActivity$2(SchemeListActivity activity, SchemeListBean.DataListBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    /**
     * Runs once when the class loads, so staticPart is set before any onClick builds a join point.
     */
    private static void initJoinPoint() {
        Factory factory = new Factory("SchemeListActivity.java", SchemeListActivity$2.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.SchemeListActivity$2", "android.view.View", "v", "", "void"), 101);
    }

    /**
     * Does nothing unless the login check passes and the bean has a non-empty IM id. The cancel
     * request is not awaited before the message is sent and the chat opens.
     */
    static final void handleClick(SchemeListActivity$2 listener, View view, JoinPoint joinPoint) {
        if(listener.activity.checkLoginOrRedirect()) {
            SchemeListBean.ImInfoBean imInfo = listener.bean.getImInfo();
            if(imInfo != null && !TextUtils.isEmpty(imInfo.getImId())) {
                listener.activity.cancelScheme(listener.bean.getId());
                MyP2PMessageActivity.sendFangAn(imInfo.getImId(), listener.bean.getScheName(), listener.bean.getScheInfo(), listener.bean.getH5Url(), listener.bean.getBrmGoodsName());
                MyP2PMessageActivity.start(ToastUtils.getContext(), imInfo.getImId(), NimUIKitImpl.commonP2PSessionCustomization, null);
            }
        }
    }

    // Lets SingleClickAspect decide whether handleClick runs for this click.
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order must match the indices read in SchemeListActivity$2$AjcClosure1.run.
            Object[] state = new Object[]{this, view, joinPoint};
            aspect.aroundClick((new SchemeListActivity$2$AjcClosure1(state)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any Throwable unchanged, checked ones included, without wrapping. The return type
     * only lets callers write throw; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

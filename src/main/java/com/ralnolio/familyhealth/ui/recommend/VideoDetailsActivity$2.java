package com.ralnolio.familyhealth.ui.recommend;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the chat button. It keeps its activity in this$0.
 */
class VideoDetailsActivity$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickJoinPoint = null;
    final VideoDetailsActivity this$0;

    static final void dispatchClick(VideoDetailsActivity$2 listener, View v, JoinPoint joinPoint) {
        // The chat opens only when checkLoginOrRedirect returns true. imId is read at click time,
        // so a refresh in onResume is picked up.
        if (listener.this$0.checkLoginOrRedirect()) {
            MyP2PMessageActivity.start(v.getContext(), listener.this$0.imId, NimUIKitImpl.commonP2PSessionCustomization, null);
        }
    }

    static {
        initJoinPoints();
    }

    //为onClick建立切点，供防重复点击切面使用
    private static void initJoinPoints() {
        Factory factory = new Factory("VideoDetailsActivity.java", VideoDetailsActivity$2.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.recommend.VideoDetailsActivity$2", "android.view.View", "v", "", "void"), 102);
    }

    VideoDetailsActivity$2(VideoDetailsActivity videoDetailsActivity) {
        this.this$0 = videoDetailsActivity;
    }

    //点击经防重复点击切面转发到dispatchClick
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickAspect aspectOf = SingleClickAspect.aspectOf();
            // The array order must match the state indexes in
            // VideoDetailsActivity$2$AjcClosure1.run.
            aspectOf.aroundClick(new VideoDetailsActivity$2$AjcClosure1(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Throws any Throwable unchanged without a throws clause. It never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

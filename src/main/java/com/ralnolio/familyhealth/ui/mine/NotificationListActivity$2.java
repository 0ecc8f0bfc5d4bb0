package com.ralnolio.familyhealth.ui.mine;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.NotificationList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Agree-button listener. It holds the activity, the row position and the notification captured
 * when the row was bound.
 */
class NotificationListActivity$2 implements android.view.View.OnClickListener {
    /**
     * Assigned once in the static block and reused for every click to build the join point.
     */
    private static JoinPoint.StaticPart onClickPart = null;
    final NotificationListActivity activity;
    final int position;
    final NotificationList.Notifcation notification;

    NotificationListActivity$2(NotificationListActivity activity, int position, NotificationList.Notifcation notification) {
        this.activity = activity;
        this.position = position;
        this.notification = notification;
    }

    static final void handleClick(NotificationListActivity$2 listener, View view, JoinPoint joinPoint) {
        // Sends status 1. The item to update is found by position in the activity's items, not by
        // the captured notification.
        NotificationListActivity.changeMsgStatus(listener.activity, listener.activity.items, listener.position, listener.notification.getReceiverId(), 1);
    }

    @Override
    public void onClick(View view) {
        // The click is handed to SingleClickAspect as an around closure, so handleClick runs only
        // if the aspect proceeds.
        try {
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[3];
            args[0] = this;
            args[1] = view;
            args[2] = Factory.makeJP(onClickPart, this, this, view);
            aspect.aroundClick(new NotificationListActivity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    //原样抛出切面中的异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // This never returns normally. The unchecked cast lets checked exceptions leave onClick
        // without being declared or wrapped.
        throw (T) throwable;
    }

    static {
        Factory factory = new Factory("NotificationListActivity.java", NotificationListActivity$2.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.NotificationListActivity$2", "android.view.View", "view", "", "void"), 96);
    }
}

package com.ralnolio.familyhealth.ui.mine;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.NotificationList;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity;
import com.ralnolio.familyhealth.ui.order.RefundDetailActivity;
import com.ralnolio.familyhealth.ui.points.MyPointsActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Row-tap listener. It picks the screen to open from the notification code.
 */
class NotificationListActivity$3 implements android.view.View.OnClickListener {
    private static JoinPoint.StaticPart onClickPart = null;
    final NotificationListActivity activity;
    final NotificationList.Notifcation notification;

    NotificationListActivity$3(NotificationListActivity activity, NotificationList.Notifcation notification) {
        this.activity = activity;
        this.notification = notification;
    }

    static final void handleClick(NotificationListActivity$3 listener, View view, JoinPoint joinPoint) {
        int code = listener.notification.getCode();
        Bundle bundle;
        switch (code) {
            case 999:
                BaseWebViewActivity.start(listener.activity, listener.notification.getAttach().getUrl(), "推送");
                return;
            case 1175:
                // A family-circle notice opens the circle screen only while its status is still 0.
                // A handled notice does nothing.
                if (listener.notification.getMsgStatus() == 0) {
                    listener.activity.navigateTo(MyFamilyCircleActivity.class, null);
                }
                return;
            case 1193:
                listener.activity.navigateTo(MyPointsActivity.class, null);
                return;
            case 1200:
                listener.activity.callPhone(listener.notification.getAttach().getTelephone());
                return;
            // Unlisted codes return here. Code 2002 is the only case that leaves the switch and
            // reaches the refund code below.
            default:
                return;
            case 2002:
        }
        // Refund detail opens only when an attachment exists. The attachment's refund order id is
        // passed under "refund_order_id".
        if (listener.notification.getAttach() != null) {
            bundle = new Bundle();
            bundle.putInt("refund_order_id", listener.notification.getAttach().getRefundServiceOrderId());
            listener.activity.navigateTo(RefundDetailActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The click is handed to SingleClickAspect as an around closure, so handleClick runs
            // only if the aspect proceeds.
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[3];
            args[0] = this;
            args[1] = view;
            args[2] = Factory.makeJP(onClickPart, this, this, view);
            aspect.aroundClick(new NotificationListActivity$3$AjcClosure1(args).linkClosureAndJoinPoint(69648));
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
        Factory factory = new Factory("NotificationListActivity.java", NotificationListActivity$3.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.NotificationListActivity$3", "android.view.View", "view", "", "void"), 103);
    }
}

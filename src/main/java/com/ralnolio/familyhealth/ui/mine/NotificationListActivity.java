/*
 * Shows a paged list of notifications fetched through InterfaceAPI and binds each row by its
 * numeric code and message status. initData loads the inherited pageIndex, and each response
 * either replaces items (page 1) or appends to them before the adapter is notified. Agree and
 * refuse clicks go through changeMsgStatus to updateMsgStatus, which sends the new status and, on
 * success, writes it into the same items list at the bound position. Every click listener hands
 * its work to SingleClickAspect.aroundClick inside an AroundClosure, so the aspect decides whether
 * the closure's run, and with it handleClick, is invoked.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.NotificationList;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity;
import com.ralnolio.familyhealth.ui.order.RefundDetailActivity;
import com.ralnolio.familyhealth.ui.points.MyPointsActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Rows are NotificationList.Notifcation objects; items, adapter, recyclerView, noDataLayout,
 * pageIndex and pageSize are inherited from BaseRecyclerActivity and shared by the load and update
 * callbacks below.
 */
public class NotificationListActivity extends BaseRecyclerActivity<NotificationList.Notifcation> {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_list;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_notification_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.notification), "", true);
    }

    @Override
    protected void initData() {
        // The first load uses the inherited pageIndex field, the same field the success callback
        // compares with 1 to choose between replacing and appending.
        loadData(pageIndex);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new NotifyHolder(itemView);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NotifyHolder notifyHolder = (NotifyHolder) holder;
        // The position is captured by the listeners below and later used to index the same items
        // list when a status update succeeds.
        final NotificationList.Notifcation notification = items.get(position);

        notifyHolder.timeText.setText(notification.getCreatedTime());
        notifyHolder.titleText.setText(notification.getTitle());
        // Rows with an empty title collapse the title view instead of leaving a blank line.
        notifyHolder.titleText.setVisibility(!StringUtils.isEmpty(notification.getTitle()) ? View.VISIBLE : View.GONE);
        // Exactly one of telPhoneText and contentText is visible, and both get the same content:
        // code 1200 shows telPhoneText, and any other code, for example 1175, shows contentText.
        notifyHolder.telPhoneText.setVisibility(notification.getCode() == 1200 ? View.VISIBLE : View.GONE);
        notifyHolder.contentText.setVisibility(notification.getCode() == 1200 ? View.GONE : View.VISIBLE);

        notifyHolder.telPhoneText.setText(notification.getContent());
        notifyHolder.contentText.setText(notification.getContent());
        //code 为 1170 或 1180 且状态为 0 时显示同意/拒绝按钮
        notifyHolder.buttonLayout.setVisibility(
                (notification.getCode() == 1170
                        || notification.getCode() == 1180)
                        && notification.getMsgStatus() == 0
                        ? View.VISIBLE : View.GONE);
        //已同意、已拒绝或已失效时显示状态
        notifyHolder.statusText.setVisibility(notification.getMsgStatus() == 1
                || notification.getMsgStatus() == -1 || notification.getMsgStatus() == -2 ? View.VISIBLE : View.GONE);
        // Status 0 or any value other than 1, -1 and -2 leaves statusText hidden and does not
        // reset its text, so a recycled holder keeps the previous row's text while it is gone.
        if (notification.getMsgStatus() == 1) {
            notifyHolder.statusText.setText(getString(R.string.accepted));
        } else if (notification.getMsgStatus() == -1) {
            notifyHolder.statusText.setText(getString(R.string.rejected));
        } else if (notification.getMsgStatus() == -2) {
            notifyHolder.statusText.setText(getString(R.string.failure));
        }

        // The reject listener sends status -1 and the agree listener sends 1, the same values
        // statusText maps. For example, a 1170 row with status 0 shows the buttons; after a
        // successful agree its status becomes 1, so the rebind hides the buttons and shows
        // "accepted".
        notifyHolder.refuseButton.setOnClickListener(new RejectClickListener(this, position, notification));
        notifyHolder.agreeButton.setOnClickListener(new AgreeClickListener(this, position, notification));

        /*消息点击事件
         * code: 999 推送网页
         * code: 1175 家庭圈
         * code: 1193 积分
         * code: 1200 拨打电话
         * code: 2002 退款详情
         */
        notifyHolder.notifyLayout.setOnClickListener(new RowClickListener(this, notification));
    }

    @Override
    public void loadData(int pageIndex) {
        requestNotifications(pageIndex);
    }

    /*请求消息列表*/
    private void requestNotifications(int pageIndex) {
        showLoading();
        InterfaceAPI.getInstance().getNotificationList(pageIndex, pageSize, new ReqCallBack<String>() {

            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                List<NotificationList.Notifcation> results =
                        response.getData(NotificationList.class).getDataList();
                // This reads the activity's field rather than the pageIndex argument, so the
                // replace or append choice follows whatever the field holds when the response
                // arrives.
                if (NotificationListActivity.this.pageIndex == 1) {
                    items.clear();
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                // An empty first page shows the no-data layout, while an empty later page only
                // tells the list there is nothing more to load; addAll below is then a no-op.
                if (results.size() == 0) {
                    if (NotificationListActivity.this.pageIndex == 1) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                items.addAll(results);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                // On failure the current items are kept unchanged and only the loading state is
                // closed and the error shown.
                hideLoading();
                completeLoading();
                ToastUtils.show(errString);
            }
        });
    }

    /*供按钮点击监听调用*/
    static void changeMsgStatus(NotificationListActivity activity, List<NotificationList.Notifcation> list, int position, int receiverId, int status) {
        activity.updateMsgStatus(list, position, receiverId, status);
    }

    /*更新同意状态*/
    private void updateMsgStatus(final List<NotificationList.Notifcation> list, final int position, int receiverId, final int status) {
        showLoading();
        InterfaceAPI.getInstance().updateNotificationStatus(receiverId, status, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                list.get(position).setMsgStatus(status);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                hideLoading();
                ToastUtils.show(errString);
                // A failed update leaves the local status unchanged and asks the list to refresh.
                recyclerView.refresh();
            }
        });
    }

    /**
     * Looks up each row's views once when the row is inflated, so bindViewHolder only sets text,
     * visibility and listeners.
     */
    class NotifyHolder extends RecyclerView.ViewHolder {

        private LinearLayout notifyLayout;
        private TextView titleText;//标题
        private TextView contentText;//内容
        private TextView telPhoneText;//电话
        private TextView timeText;//时间
        private TextView statusText;//状态
        private LinearLayout buttonLayout;//按钮区域
        private Button refuseButton, agreeButton;//按钮

        public NotifyHolder(View itemView) {
            super(itemView);
            notifyLayout = itemView.findViewById(R.id.llNotify);
            timeText = itemView.findViewById(R.id.tvNotifyTime);
            titleText = itemView.findViewById(R.id.tvNotifyTitle);
            contentText = itemView.findViewById(R.id.tvNotifyContent);
            telPhoneText = itemView.findViewById(R.id.tvTelPhone);
            statusText = itemView.findViewById(R.id.tvMsgStatus);
            buttonLayout = itemView.findViewById(R.id.llNotifyBtn);
            refuseButton = itemView.findViewById(R.id.btnRefuse);
            agreeButton = itemView.findViewById(R.id.btnAgreen);
        }
    }

    static class RejectClickListener implements android.view.View.OnClickListener {
        /**
         * Created once in the static block when the class loads and shared by every instance to
         * build a join point for each click.
         */
        private static JoinPoint.StaticPart onClickPart = null;
        final NotificationListActivity activity;
        final int position;
        final NotificationList.Notifcation notification;

        RejectClickListener(NotificationListActivity activity, int position, NotificationList.Notifcation notification) {
            this.activity = activity;
            this.position = position;
            this.notification = notification;
        }

        /**
         * Performs the reject: sends status -1 for the notification's receiver id and updates the
         * activity's items at the captured position.
         */
        static final void handleClick(RejectClickListener listener, View view, JoinPoint joinPoint) {
            NotificationListActivity.changeMsgStatus(listener.activity, listener.activity.items, listener.position, listener.notification.getReceiverId(), -1);
        }

        @Override
        public void onClick(View view) {
            try {
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The slot order must match the casts in RejectClickClosure.run: listener, then
                // view, then the join point.
                Object[] args = new Object[3];
                args[0] = this;
                args[1] = view;
                args[2] = Factory.makeJP(onClickPart, this, this, view);
                // aroundClick gets the closure linked to this join point; handleClick runs only if
                // the aspect invokes the closure.
                aspect.aroundClick(new RejectClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // rethrow never returns normally; it is written as a throw so that onClick needs
                // no return path after the catch.
                throw rethrow(throwable);
            }
        }

        //原样抛出切面中的异常
        private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            // T is erased, so this cast is unchecked and the caught throwable, checked or not,
            // leaves onClick as it is, without wrapping.
            throw (T) throwable;
        }

        static {
            Factory factory = new Factory("NotificationListActivity.java", NotificationListActivity.RejectClickListener.class);
            onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.NotificationListActivity$RejectClickListener", "android.view.View", "view", "", "void"), 88);
        }
    }

    public static class RejectClickClosure extends AroundClosure {

        public RejectClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // state is the args array passed to the constructor, filled by onClick in the order
            // cast here.
            Object[] state = this.state;
            RejectClickListener.handleClick((RejectClickListener)
            state[0],
                    (View) state[1], (JoinPoint)state[2]);
            return null;
        }
    }

    /**
     * Follows the same aspect routing as RejectClickListener but sends status 1, the value
     * bindViewHolder shows as accepted.
     */
    static class AgreeClickListener implements android.view.View.OnClickListener {
        private static JoinPoint.StaticPart onClickPart = null;
        final NotificationListActivity activity;
        final int position;
        final NotificationList.Notifcation notification;

        AgreeClickListener(NotificationListActivity activity, int position, NotificationList.Notifcation notification) {
            this.activity = activity;
            this.position = position;
            this.notification = notification;
        }

        static final void handleClick(AgreeClickListener listener, View view, JoinPoint joinPoint) {
            // Reads items from the activity at click time and uses the position captured at bind
            // time.
            NotificationListActivity.changeMsgStatus(listener.activity, listener.activity.items, listener.position, listener.notification.getReceiverId(), 1);
        }

        @Override
        public void onClick(View view) {
            try {
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] args = new Object[3];
                args[0] = this;
                args[1] = view;
                args[2] = Factory.makeJP(onClickPart, this, this, view);
                // The same aspect hand-off as in RejectClickListener.onClick, using
                // AgreeClickClosure.
                aspect.aroundClick(new AgreeClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        //原样抛出切面中的异常
        private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            Factory factory = new Factory("NotificationListActivity.java", NotificationListActivity.AgreeClickListener.class);
            onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.NotificationListActivity$AgreeClickListener", "android.view.View", "view", "", "void"), 96);
        }
    }

    public static class AgreeClickClosure extends AroundClosure {

        public AgreeClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            AgreeClickListener.handleClick((AgreeClickListener)
            state[0],
                    (View) state[1], (JoinPoint)state[2]);
            return null;
        }
    }

    /**
     * Handles a tap on the whole row and opens a target chosen by the notification's code. It uses
     * the same aspect routing as the button listeners.
     */
    static class RowClickListener implements android.view.View.OnClickListener {
        private static JoinPoint.StaticPart onClickPart = null;
        final NotificationListActivity activity;
        final NotificationList.Notifcation notification;

        RowClickListener(NotificationListActivity activity, NotificationList.Notifcation notification) {
            this.activity = activity;
            this.notification = notification;
        }

        static final void handleClick(RowClickListener listener, View view, JoinPoint joinPoint) {
            // Codes 999, 1193 and 1200 act at once and return. Code 1175 opens the family circle
            // only while the status is 0, so a 1175 row with status 1 does nothing. Unlisted codes
            // return through default.
            int code = listener.notification.getCode();
            Bundle bundle;
            switch (code) {
                case 999:
                    BaseWebViewActivity.start(listener.activity, listener.notification.getAttach().getUrl(), "推送");
                    return;
                case 1175:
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
                default:
                    return;
                // 2002 has no statements of its own, so it leaves the switch and is the only code
                // that reaches the refund block below.
                case 2002:
            }
            // The refund screen opens only when an attachment is present, and it receives the
            // attachment's refund order id under the key refund_order_id.
            if (listener.notification.getAttach() != null) {
                bundle = new Bundle();
                bundle.putInt("refund_order_id", listener.notification.getAttach().getRefundServiceOrderId());
                listener.activity.navigateTo(RefundDetailActivity.class, bundle);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] args = new Object[3];
                args[0] = this;
                args[1] = view;
                args[2] = Factory.makeJP(onClickPart, this, this, view);
                // The same aspect hand-off as the button listeners, using RowClickClosure.
                aspect.aroundClick(new RowClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        //原样抛出切面中的异常
        private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }

        static {
            Factory factory = new Factory("NotificationListActivity.java", NotificationListActivity.RowClickListener.class);
            onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.NotificationListActivity$RowClickListener", "android.view.View", "view", "", "void"), 103);
        }
    }

    public static class RowClickClosure extends AroundClosure {

        public RowClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            // Unpacks the listener, view and join point in the slot order filled by
            // RowClickListener.onClick.
            RowClickListener.handleClick((RowClickListener)
            state[0],
                    (View) state[1], (JoinPoint)state[2]);
            return null;
        }
    }

}

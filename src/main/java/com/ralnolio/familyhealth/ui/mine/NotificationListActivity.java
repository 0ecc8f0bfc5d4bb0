package com.ralnolio.familyhealth.ui.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.NotificationList;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.List;

/**
 * Paged list of notifications. A row can offer accept and reject buttons, and tapping a row opens
 * a screen chosen by the notification code.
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
        // The first load uses the page index held by the base class.
        loadData(pageIndex);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new NotifyHolder(itemView);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NotifyHolder notifyHolder = (NotifyHolder) holder;
        // The listeners below capture this position and item, so every rebind replaces the
        // listeners a recycled row carried before.
        final NotificationList.Notifcation notification = items.get(position);

        notifyHolder.timeText.setText(notification.getCreatedTime());
        notifyHolder.titleText.setText(notification.getTitle());
        // An empty title hides the title view, so no blank line is left.
        notifyHolder.titleText.setVisibility(!StringUtils.isEmpty(notification.getTitle()) ? View.VISIBLE : View.GONE);
        // Code 1200 shows the content in the phone view and every other code uses the plain
        // content view, so exactly one of the two is visible.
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
        // For status 0 the text is not set here, but the view is hidden then, so text left over
        // from a recycled row never shows.
        if (notification.getMsgStatus() == 1) {
            notifyHolder.statusText.setText(getString(R.string.accepted));
        } else if (notification.getMsgStatus() == -1) {
            notifyHolder.statusText.setText(getString(R.string.rejected));
        } else if (notification.getMsgStatus() == -2) {
            notifyHolder.statusText.setText(getString(R.string.failure));
        }

        // Reject sends status -1 and agree sends status 1. Both go through changeMsgStatus.
        notifyHolder.refuseButton.setOnClickListener(new NotificationListActivity$1(this, position, notification));
        notifyHolder.agreeButton.setOnClickListener(new NotificationListActivity$2(this, position, notification));

        /*消息点击事件
         * code: 999 推送网页
         * code: 1175 家庭圈
         * code: 1193 积分
         * code: 1200 拨打电话
         * code: 2002 退款详情
         */
        notifyHolder.notifyLayout.setOnClickListener(new NotificationListActivity$3(this, notification));
    }

    @Override
    public void loadData(int pageIndex) {
        requestNotifications(pageIndex);
    }

    /*请求消息列表*/
    private void requestNotifications(int pageIndex) {
        // hideLoading is called in both callbacks, so the indicator is taken down after either
        // reply.
        showLoading();
        InterfaceAPI.getInstance().getNotificationList(pageIndex, pageSize, new ReqCallBack<String>() {

            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                List<NotificationList.Notifcation> results =
                        response.getData(NotificationList.class).getDataList();
                // This checks the activity's pageIndex field, not the parameter passed to the
                // request. Page 1 is a fresh load, so old items are dropped before the results are
                // added.
                if (NotificationListActivity.this.pageIndex == 1) {
                    items.clear();
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                // An empty first page shows the empty-state view. An empty later page marks the
                // list as having no more data.
                if (results.size() == 0) {
                    if (NotificationListActivity.this.pageIndex == 1) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                // On later pages the results are appended, so earlier pages stay in the list.
                items.addAll(results);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                hideLoading();
                if (NotificationListActivity.this.pageIndex == 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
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
                // The local item changes only after the server accepts. On failure the list is
                // left as it was.
                list.get(position).setMsgStatus(status);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                hideLoading();
                ToastUtils.show(errString);
                recyclerView.refresh();
            }
        });
    }

    /**
     * Holds the row views, looked up once for each inflated item layout.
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
            notifyLayout = (LinearLayout) itemView.findViewById(R.id.llNotify);
            timeText = (TextView) itemView.findViewById(R.id.tvNotifyTime);
            titleText = (TextView) itemView.findViewById(R.id.tvNotifyTitle);
            contentText = (TextView) itemView.findViewById(R.id.tvNotifyContent);
            telPhoneText = (TextView) itemView.findViewById(R.id.tvTelPhone);
            statusText = (TextView) itemView.findViewById(R.id.tvMsgStatus);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.llNotifyBtn);
            refuseButton = (Button) itemView.findViewById(R.id.btnRefuse);
            agreeButton = (Button) itemView.findViewById(R.id.btnAgreen);
        }
    }

}

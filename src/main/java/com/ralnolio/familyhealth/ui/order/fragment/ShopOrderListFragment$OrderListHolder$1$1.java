package com.ralnolio.familyhealth.ui.order.fragment;

import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

/**
 * Confirm handler of the cancel dialog. It cancels the order bound to the row.
 */
class ShopOrderListFragment$OrderListHolder$1$1 implements TipsDialog.onDialogListener {
    final ShopOrderListFragment$OrderListHolder$1 listener;

    ShopOrderListFragment$OrderListHolder$1$1(ShopOrderListFragment$OrderListHolder$1 listener) {
        this.listener = listener;
    }

    @Override
    public void onYes() {
        // Uses the row's orderId as it is when the user confirms. On success the whole list
        // reloads. On failure only the server message is shown.
        InterfaceAPI.getInstance().cancelOrder(listener.holder.orderId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                ToastUtils.show("取消成功");
                listener.holder.getFragment().recyclerView.refresh();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errMsg) {
                ToastUtils.show(errMsg);
            }
        });
    }

    @Override
    public void onNo() {
    }
}

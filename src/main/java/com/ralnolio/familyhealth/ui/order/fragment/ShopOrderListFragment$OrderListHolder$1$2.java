package com.ralnolio.familyhealth.ui.order.fragment;

import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

/**
 * Confirm handler of the delete dialog. It deletes the order bound to the row.
 */
class ShopOrderListFragment$OrderListHolder$1$2 implements TipsDialog.onDialogListener {
    final ShopOrderListFragment$OrderListHolder$1 listener;

    ShopOrderListFragment$OrderListHolder$1$2(ShopOrderListFragment$OrderListHolder$1 listener) {
        this.listener = listener;
    }

    @Override
    public void onYes() {
        final Object order = listener.holder.getFragment().items.get(listener.holder.position);
        InterfaceAPI.getInstance().deleteOrder(listener.holder.orderId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                ToastUtils.show("删除成功");
                // On success the order captured when the delete was confirmed is removed locally,
                // without reloading. On failure the list is left unchanged.
                listener.holder.getFragment().items.remove(order);
                listener.holder.getFragment().adapter.notifyDataSetChanged();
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

package com.ralnolio.familyhealth.ui.order.fragment;

import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

/**
 * Confirm handler for the cancel-order dialog. Nothing is sent unless onYes is called, and onNo
 * does nothing.
 */
class ConsultantOrderListFragment$OrderListHolder$1$1 implements TipsDialog.onDialogListener
{

    final ConsultantOrderListFragment$OrderListHolder$1 listener;

    ConsultantOrderListFragment$OrderListHolder$1$1( ConsultantOrderListFragment$OrderListHolder$1 clickListener )
    {
        this.listener = clickListener;

    }

    @Override
    public void onYes()
    {
        // The holder's orderId is read when the user confirms, so the order sent is the one the
        // holder is bound to at that moment.
        InterfaceAPI.getInstance().cancelOrder( this.listener.holder.orderId,
                new ReqCallBack<String>()
                {
                    @Override
                    public void onReqSuccess( JsonResponse result )
                    {
                        ToastUtils.showToast( "取消成功" );
                        listener.holder.fragment.recyclerView.refresh();//重新加载数据
                    }

                    @Override
                    public void onReqFailed( JsonResponse result, String s )
                    {
                        // The message from the failed request is shown as it is.
                        ToastUtils.showToast( s );
                    }

                } );
    }

    @Override
    public void onNo()
    {

    }

}

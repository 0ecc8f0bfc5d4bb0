package com.ralnolio.familyhealth.ui.order.fragment;

import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

/**
 * Confirm handler for the delete dialog. The row stays in the list unless the server call
 * succeeds.
 */
class ConsultantOrderListFragment$OrderListHolder$1$2 implements TipsDialog.onDialogListener
{

    final ConsultantOrderListFragment$OrderListHolder$1 listener;

    ConsultantOrderListFragment$OrderListHolder$1$2( ConsultantOrderListFragment$OrderListHolder$1 clickListener )
    {
        this.listener = clickListener;

    }

    @Override
    public void onYes()
    {
        final Object order = listener.holder.fragment.items.get( listener.holder.position );
        InterfaceAPI.getInstance().deleteOrder( this.listener.holder.orderId,
                new ReqCallBack<String>()
                {
                    @Override
                    public void onReqSuccess( JsonResponse result )
                    {
                        ToastUtils.showToast( "删除成功" );
                        //删除该项然后更新列表
                        listener.holder.fragment.items.remove( order );
                        // Rebinding every row resets each holder's position to its new index after
                        // the removal.
                        listener.holder.fragment.adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onReqFailed( JsonResponse result, String s )
                    {
                        ToastUtils.showToast( s );
                    }

                } );
    }

    @Override
    public void onNo()
    {

    }

}

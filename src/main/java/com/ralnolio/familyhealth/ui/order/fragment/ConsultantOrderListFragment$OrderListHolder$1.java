package com.ralnolio.familyhealth.ui.order.fragment;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.order.LogisticsActivity;
import com.ralnolio.familyhealth.ui.order.OrderDetailsActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * One instance per row holder. It routes that row's button clicks by view id once
 * SingleClickAspect lets them through.
 */
class ConsultantOrderListFragment$OrderListHolder$1 implements View.OnClickListener
{

    /**
     * Built once in the static block and shared by all rows. Each click wraps it in a new join
     * point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    private static void initJoinPoint()
    {
        Factory factory = new Factory("ConsultantOrderListFragment.java",
                ConsultantOrderListFragment$OrderListHolder$1.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.fragment.ConsultantOrderListFragment$OrderListHolder$1",
                        "android.view.View", "view", "", "void"), 182);
    }

    static
    {
        initJoinPoint();
    }

    final ConsultantOrderListFragment.OrderListHolder holder;

    ConsultantOrderListFragment$OrderListHolder$1( ConsultantOrderListFragment.OrderListHolder orderListHolder )
    {
        this.holder = orderListHolder;

    }

    //经防连点切面放行后执行的点击处理
    static final void handleItemClick( ConsultantOrderListFragment$OrderListHolder$1 listener, View v, JoinPoint joinPoint )
    {
        // Any other view id falls through the switch and does nothing.
        switch( v.getId() )
        {
            // Cancel and delete only open a confirm dialog. The request itself is sent from that
            // dialog's onYes.
            case R.id.btnCancelOrder://取消订单
                TipsDialog.create( listener.holder.fragment.getActivity(), listener.holder.fragment.getString( R.string.dialog_cancel_order ),
                        "", listener.holder.fragment.getString( R.string.enter ), listener.holder.fragment.getString( R.string.cancel ),
                     new ConsultantOrderListFragment$OrderListHolder$1$1( listener )).show();

            break;
            case R.id.btnDelOrder://删除订单
                TipsDialog.create( listener.holder.fragment.getActivity(), listener.holder.fragment.getString( R.string.dialog_delete_order_title ),
                        listener.holder.fragment.getString( R.string.dialog_delete_order_content ),
                        listener.holder.fragment.getString( R.string.enter ), listener.holder.fragment.getString( R.string.cancel ),
             new  ConsultantOrderListFragment$OrderListHolder$1$2( listener )).show();

            break;
            case R.id.btnLookLogistics://查看物流
                // The same keys the logistics adapter sends, so both entry points pass the order
                // to the logistics page in the same way.
                Bundle extras = new Bundle();
                extras.putInt( "orderId", listener.holder.orderId );
                // Always true here, unlike the adapter, which passes its own isConsultantOrder
                // flag.
                extras.putBoolean( "is_consultant_order", true );
                listener.holder.fragment.startPage( LogisticsActivity.class, extras );
            break;
            case R.id.btnRemind://提醒发货
                ToastUtils.showToast( listener.holder.fragment.getString( R.string.order_remind_tips ) );
            break;
            case R.id.llOrderDetails://订单详情
                Bundle bundle = new Bundle();
                // orderId is the holder's value when clicked, set by the most recent bind.
                bundle.putInt( "orderId", listener.holder.orderId );
                bundle.putBoolean( "is_consultant_order", true );
                listener.holder.fragment.startPage( OrderDetailsActivity.class, bundle );
            break;
        }

    }

    @Override
    public void onClick( View view )
    {
        try
        {
            // Each click builds a new join point, and the aspect receives the closure that can run
            // handleItemClick.
            JoinPoint joinpoint = Factory.makeJP( clickJoinPoint, this, this, view );
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] state =
                    { this, view, joinpoint };
            singleClickAspect.aroundClick(
                    new ConsultantOrderListFragment$OrderListHolder$1$ClickClosure(
                            state ).linkClosureAndJoinPoint( 0x11010 ) );
        }
        catch( Throwable throwable )
        {
            // Checked exceptions from the aspect escape as they are, without being wrapped.
            throw rethrow( throwable );
        }
    }

    //把受检异常原样抛出
    private static <T extends Throwable> RuntimeException rethrow( Throwable throwable ) throws T
    {
        throw ( T ) throwable;
    }

}

package com.ralnolio.familyhealth.ui.order.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.ui.order.LogisticsActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class OrderDetailLogistInfoAdapter$1 implements View.OnClickListener
{

    /**
     * Built once in the static block, so each click only wraps this shared static part in a new
     * join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    private static void initJoinPoint()
    {
        Factory factory = new Factory("OrderDetailLogistInfoAdapter.java",
                OrderDetailLogistInfoAdapter$1.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.ralnolio.familyhealth.ui.order.adapter.OrderDetailLogistInfoAdapter$1",
                "android.view.View", "view", "", "void"), 57);
    }

    static
    {
        initJoinPoint();
    }

    final OrderDetailLogistInfoAdapter adapter;

    OrderDetailLogistInfoAdapter$1( OrderDetailLogistInfoAdapter orderDetailLogistInfoAdapter )
    {
        this.adapter = orderDetailLogistInfoAdapter;

    }

    //查看物流
    static final void openLogisticsActivity( OrderDetailLogistInfoAdapter$1 listener, View v,
                                             JoinPoint joinPoint )
    {
        // The context and both extras are read from the adapter at click time, not when the row
        // was bound.
        Intent intent = new Intent( listener.adapter.context, LogisticsActivity.class );
        Bundle bundle = new Bundle();
        bundle.putInt( "orderId", listener.adapter.orderId );
        bundle.putBoolean( "is_consultant_order", listener.adapter.isConsultantOrder );
        intent.putExtras( bundle );
        listener.adapter.context.startActivity( intent );

    }

    @Override
    public void onClick( View view )
    {
        try
        {
            // The click passes through SingleClickAspect instead of calling openLogisticsActivity
            // directly.
            JoinPoint joinpoint = Factory.makeJP( clickJoinPoint, this, this, view );
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] state =
                    { this, view, joinpoint };
            singleClickAspect.aroundClick(
                    new OrderDetailLogistInfoAdapter$1$ClickClosure(
                            state ).linkClosureAndJoinPoint( 0x11010 ) );
        }
        catch( Throwable throwable )
        {
            // Whatever the aspect or closure throws, checked or not, leaves onClick as the same
            // object, unwrapped.
            throw rethrow( throwable );
        }
    }

    //把受检异常原样抛出
    private static <T extends Throwable> RuntimeException rethrow( Throwable throwable ) throws T
    {
        // The unchecked cast to T lets a checked Throwable leave a method that declares none. The
        // RuntimeException return type is there only so callers can write throw rethrow(...).
        throw ( T ) throwable;
    }

}

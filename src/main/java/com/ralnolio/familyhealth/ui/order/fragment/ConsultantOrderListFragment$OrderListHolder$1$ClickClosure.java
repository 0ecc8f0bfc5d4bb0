package com.ralnolio.familyhealth.ui.order.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets SingleClickAspect run handleItemClick. The state holds listener, view and join point, in
 * the order onClick builds them.
 */
public class ConsultantOrderListFragment$OrderListHolder$1$ClickClosure extends AroundClosure
{
    public ConsultantOrderListFragment$OrderListHolder$1$ClickClosure( Object[] args )
    {
        super( args );
    }

    @Override
    public Object run( Object[] args )
    {
        Object[] state = this.state;
        ConsultantOrderListFragment$OrderListHolder$1.handleItemClick( ( ConsultantOrderListFragment$OrderListHolder$1 ) state[0],
                ( View ) state[1], ( JoinPoint ) state[2] );
        return null;
    }

}

package com.ralnolio.familyhealth.ui.order.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the listener, view and join point so that SingleClickAspect decides when
 * openLogisticsActivity runs.
 */
public class OrderDetailLogistInfoAdapter$1$ClickClosure extends AroundClosure
{
    public OrderDetailLogistInfoAdapter$1$ClickClosure( Object[] args )
    {
        super( args );
    }

    @Override
    public Object run( Object[] args )
    {
        // The slot order must match the array built in onClick: listener, view, join point.
        Object[] state = this.state;
        OrderDetailLogistInfoAdapter$1.openLogisticsActivity( ( OrderDetailLogistInfoAdapter$1 ) state[0],
                ( View ) state[1], ( JoinPoint ) state[2] );
        return null;
    }

}

package com.ralnolio.familyhealth.ui.order.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets SingleClickAspect run handleClick. The state slots are fragment, view and join point, in
 * the order onClick builds them.
 */
public class ConsultantOrderListFragment$ClickClosure extends AroundClosure
{
    public ConsultantOrderListFragment$ClickClosure( Object[] args )
    {
        super( args );
    }

    @Override
    public Object run( Object[] args )
    {
        Object[] state = this.state;
        ConsultantOrderListFragment.handleClick( ( ConsultantOrderListFragment ) state[0], ( View ) state[1],
                ( JoinPoint ) state[2] );
        return null;
    }

}

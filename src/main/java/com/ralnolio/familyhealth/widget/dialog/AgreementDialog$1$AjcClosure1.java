package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the link tap as state: target, view and join point, in onClick's order.
 */
public class AgreementDialog$1$AjcClosure1 extends AroundClosure
{

public AgreementDialog$1$AjcClosure1(Object args[])
{
    super(args);
}

@Override
public Object run(Object args[])
{
    Object target = state[0];
    AgreementDialog$1.openAgreement((AgreementDialog$1)target, (View)state[1], (JoinPoint)state[2]);
    return null;
}
}

package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds a button click as state: target, view and join point, in onClick's order.
 */
public class BottomTipsDialog$AjcClosure1 extends AroundClosure
{

public BottomTipsDialog$AjcClosure1(Object args[])
{
    super(args);
}

@Override
public Object run(Object args[])
{
    Object target = state[0];
    BottomTipsDialog.onButtonClick((BottomTipsDialog)target, (View)state[1], (JoinPoint)state[2]);
    return null;
}
}

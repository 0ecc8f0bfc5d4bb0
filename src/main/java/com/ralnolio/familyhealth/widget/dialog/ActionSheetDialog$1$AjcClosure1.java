package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the cancel click as state: target, view and join point, in the order onClick packs them.
 */
public class ActionSheetDialog$1$AjcClosure1 extends AroundClosure
{

public ActionSheetDialog$1$AjcClosure1(Object args[])
{
    super(args);
}

@Override
public Object run(Object args[])
{
    Object target = state[0];
    ActionSheetDialog$1.dismissDialog((ActionSheetDialog$1)target, (View)state[1], (JoinPoint)state[2]);
    return null;
}
}

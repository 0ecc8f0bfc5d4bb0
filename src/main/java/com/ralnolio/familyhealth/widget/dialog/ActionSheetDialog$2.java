package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Row listener. The position is the 1-based index from ActionSheetDialog's loop.
 */
class ActionSheetDialog$2 implements View.OnClickListener
{
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final ActionSheetDialog dialog;
    final ActionSheetDialog.OnSheetItemClickListener listener;
    final int position;

    static {
      initJoinPoints();
    }

    private static void initJoinPoints()
    {
      Factory factory = new Factory("ActionSheetDialog.java", ActionSheetDialog$2.class);
      onClickStaticPart = factory.makeSJP("method-execution",
              factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.ActionSheetDialog$2", "android.view.View",
              "v", "", "void"), 181);
    }
    
    ActionSheetDialog$2(ActionSheetDialog actionSheet, ActionSheetDialog.OnSheetItemClickListener listener, int position)
    {
      this.dialog = actionSheet;
      this.listener = listener;
      this.position = position;
    }
    
    /**
     * The listener runs before dismiss, so if it throws, the sheet stays open. A null listener
     * given to addItem throws NullPointerException here.
     */
    static final void onItemClick(ActionSheetDialog$2 target, View view, JoinPoint joinPoint)
    {
      target.listener.onClick(target.position);
      target.dialog.dialog.dismiss();
    }
    
    @Override
    public void onClick(View view)
    {
      // The body runs only if SingleClickAspect invokes the closure wrapping it.
      try {
    	JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
		SingleClickAspect aspect = SingleClickAspect.aspectOf();
		Object[] args = { this, view, joinPoint };

		aspect.aroundClick(new ActionSheetDialog$2$AjcClosure1(
				args).linkClosureAndJoinPoint(69648));
      } catch (Throwable throwable) {
        throw sneakyThrow(throwable);
      }
    }

    /**
     * Rethrows any Throwable unchanged, without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
      throw (T) throwable;
    }
  }

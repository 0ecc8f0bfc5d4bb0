package com.ralnolio.familyhealth.widget.dialog;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Cancel-button listener for ActionSheetDialog. It only closes the sheet.
 */
class ActionSheetDialog$1 implements View.OnClickListener
{
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final ActionSheetDialog dialog;

    static {
      initJoinPoints();
    }

    private static void initJoinPoints()
    {
      Factory factory = new Factory("ActionSheetDialog.java", ActionSheetDialog$1.class);
      onClickStaticPart = factory.makeSJP("method-execution",
              factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.ActionSheetDialog$1", "android.view.View",
              "v", "", "void"), 57);
    }
    
    ActionSheetDialog$1(ActionSheetDialog actionSheet)
    {
      this.dialog = actionSheet;
    }
    
    static final void dismissDialog(ActionSheetDialog$1 target, View view, JoinPoint joinPoint)
    {
      target.dialog.dialog.dismiss();
    }
    
    @Override
    public void onClick(View view)
    {
      // The body is not called directly. It is wrapped in a closure and handed to
      // SingleClickAspect, so it runs only if the aspect invokes the closure.
      try {
    	JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
		SingleClickAspect aspect = SingleClickAspect.aspectOf();
		Object[] args = { this, view, joinPoint };

		aspect.aroundClick(new ActionSheetDialog$1$AjcClosure1(
				args).linkClosureAndJoinPoint(69648));
      } catch (Throwable throwable) {
        throw sneakyThrow(throwable);
      }
    }

    /**
     * Rethrows any Throwable unchanged, checked ones included. The unchecked cast lets it pass
     * without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
      throw (T) throwable;
    }
  }

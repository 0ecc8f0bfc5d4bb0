package com.ralnolio.familyhealth.widget.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Tappable span over part of the agreement text. A tap opens the user agreement page through
 * BaseWebViewActivity, titled from a string resource.
 */
class AgreementDialog$1 extends ClickableSpan
{
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final AgreementDialog dialog;

    static {
      initJoinPoints();
    }

    private static void initJoinPoints()
    {
      Factory factory = new Factory("AgreementDialog.java", AgreementDialog$1.class);
      onClickStaticPart = factory.makeSJP("method-execution",
              factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.AgreementDialog$1", "android.view.View",
              "widget", "", "void"), 132);
    }
    
    AgreementDialog$1(AgreementDialog agreementDialog)
    {
      this.dialog = agreementDialog;
    }
    
    //跳转到用户协议
    static final void openAgreement(AgreementDialog$1 target, View view, JoinPoint joinPoint)
    {
      BaseWebViewActivity.start(target.dialog.getContext(), "https://h5.app.example/inner/#/usagreement", target.dialog.getContext().getResources().getString(R.string.user_agreement));
    }
    
    @Override
    public void onClick(View view)
    {
      // The tap body runs only if SingleClickAspect invokes the closure wrapping it.
      try {
		JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
		SingleClickAspect aspect = SingleClickAspect.aspectOf();
		Object[] args = { this, view, joinPoint };

		aspect.aroundClick(new AgreementDialog$1$AjcClosure1(
				args).linkClosureAndJoinPoint(69648));
      } catch (Throwable throwable) {
        throw sneakyThrow(throwable);
      }
    }
    
    /**
     * This does not call super, so neither the link color nor the underline is applied. The color
     * comes from the ForegroundColorSpan.
     */
    @Override
    public void updateDrawState(TextPaint textPaint)
    {
      textPaint.setUnderlineText(false);
    }

    /**
     * Rethrows any Throwable unchanged, without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
      throw (T) throwable;
    }
  }

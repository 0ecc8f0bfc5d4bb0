/*
 * Shows a non-cancelable tips panel whose only action is tapping the panel, which closes the
 * dialog and then notifies an optional listener. Taps on the panel go through onClick, which hands
 * a closure to SingleClickAspect's around advice. handleClick runs only when that advice proceeds.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class HomeNoInfoDialog extends BaseDialog implements View.OnClickListener {
    private ViewGroup tipsLayout;

    private OnDialogClick listener;

    /**
     * Built once at class load and reused for the join point of every click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("HomeNoInfoDialog.java", HomeNoInfoDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.HomeNoInfoDialog", "android.view.View", "v", "", "void"), 35);
    }

    /**
     * Dismiss happens first, so the listener runs after the dialog has closed. Without a listener,
     * the tap still closes it.
     */
    static final void handleClick(HomeNoInfoDialog dialog, View v, JoinPoint jp) {
        switch (v.getId()) {
            case R.id.vgTips:
                dialog.dismiss();

                if (dialog.listener != null) {
                    dialog.listener.onTipsClick();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog and the tapped view ride in the closure, and handleClick is reached only if
        // the advice calls its run.
        try {
            /** aop **/
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ClickClosure ajcClosure1 = new ClickClosure(new Object[]{this, v, joinPoint});
            aspect.aroundClick(ajcClosure1.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public HomeNoInfoDialog(Context context) {
        super(context);

        setContentView(R.layout.layout_home_no_info_tips);

        // Back presses and outside taps don't close it, so tapping the panel is the only exit.
        setCancelable(false);

        // Only the vgTips container gets a click listener, so it is the only view that reaches
        // handleClick.
        tipsLayout = findViewById(R.id.vgTips);

        tipsLayout.setOnClickListener(this);
    }

    public HomeNoInfoDialog(Context context, OnDialogClick listener) {
        this(context);

        this.listener = listener;
    }

    // rethrows whatever the advice throws without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape undeclared.
        throw (T) thrown;
    }

    public interface OnDialogClick {
        void onTipsClick();
    }

    public static class ClickClosure
      extends AroundClosure
    {
      public ClickClosure(Object[] state)
      {
        super(state);
      }
  
      /**
       * Ignores args and forwards the stored dialog, view and join point to handleClick.
       */
      public Object run(Object[] args)
      {
        Object[] state = this.state;
        HomeNoInfoDialog.handleClick((HomeNoInfoDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}

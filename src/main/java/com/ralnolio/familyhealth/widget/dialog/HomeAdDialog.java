/*
 * Shows an ad bitmap in a non-cancelable dialog with a close icon. The image height follows the
 * bitmap's aspect ratio and is capped at 80% of the screen height. The public constructor first
 * runs the private one to inflate the layout and wire both images, then stores the listener and
 * bitmap and sizes the image. Taps go through onClick into SingleClickAspect's around advice, and
 * handleClick reports which image was tapped and then dismisses the dialog.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.utils.DensityUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class HomeAdDialog extends BaseDialog implements View.OnClickListener {
    private ImageView adImage;
    private ImageView closeImage;

    private OnDialogClick listener;

    private Bitmap adBitmap;

    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("HomeAdDialog.java", HomeAdDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.HomeAdDialog", "android.view.View", "v", "", "void"), 59);
    }

    /**
     * Without a listener it returns before dismiss, so neither image closes the dialog. In each
     * case the listener runs before dismiss.
     */
    static final void handleClick(HomeAdDialog dialog, View v, JoinPoint jp) {
        if (dialog.listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ivClose:
                dialog.listener.onCloseClick();
                dialog.dismiss();
                break;

            case R.id.ivMain:
                dialog.listener.onAdClick();
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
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

    /**
     * Private, so every dialog is built with a bitmap to size and show.
     */
    private HomeAdDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_home_ad);

        setCancelable(false);

        adImage = findViewById(R.id.ivMain);
        closeImage = findViewById(R.id.ivClose);

        adImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    public HomeAdDialog(Context context, Bitmap adBitmap, OnDialogClick listener) {
        this(context);

        this.listener = listener;
        this.adBitmap = adBitmap;

        // The bitmap must be non-null, since its size drives the layout.
        int width = adBitmap.getWidth();
        int height = adBitmap.getHeight();

        float ratio = (float) width / height;

        // Treats the image width as 300dp and divides by the ratio to keep proportions, truncating
        // to whole pixels. Example: a 600x400 bitmap has a ratio of 1.5, so if 300dp converts to
        // 900px, the height is 600px.
        int expectHeight = (int) (DensityUtils.dp2px(context, 300.0F) / ratio);

        ViewGroup.LayoutParams params = adImage.getLayoutParams();
        int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8f);

        // Takes the smaller of the two values. On a 2000px-tall screen the cap is 1600, so 600 is
        // kept, while a 300x900 bitmap would want 2700 and be clamped to 1600.
        params.height = expectHeight <= maxHeight ? expectHeight : maxHeight;

        adImage.setLayoutParams(params);

        adImage.setImageBitmap(adBitmap);
    }

    // rethrows whatever the advice throws without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions pass through undeclared.
        throw (T) thrown;
    }

    /**
     * onAdClick fires for the main image and onCloseClick for the close icon.
     */
    public interface OnDialogClick {
        void onAdClick();

        void onCloseClick();
    }

    public static class ClickClosure
      extends AroundClosure
    {
      public ClickClosure(Object[] state)
      {
        super(state);
      }
  
      /**
       * Ignores args and calls handleClick with the stored dialog, view and join point.
       */
      public Object run(Object[] args)
      {
        Object[] state = this.state;
        HomeAdDialog.handleClick((HomeAdDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}

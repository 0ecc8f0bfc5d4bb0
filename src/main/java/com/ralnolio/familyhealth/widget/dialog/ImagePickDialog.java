/*
 * Offers camera, photo library or cancel in a dialog that, unlike a locked dialog, closes on back
 * press or an outside tap. The constructor inflates the layout, stores the listener and wires the
 * three text views. Taps pass through onClick into SingleClickAspect's around advice, and
 * handleClick reports the choice and dismisses the dialog.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class ImagePickDialog extends BaseDialog implements View.OnClickListener {
    private TextView cameraView;
    private TextView photoView;
    private TextView cancelView;

    private OnDialogListener listener;

    /**
     * Has no cancel callback, so closing by cancel, back press or outside tap tells the listener
     * nothing.
     */
    public interface OnDialogListener {
        void onCameraClick();

        void onPhotoClick();
    }

    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ImagePickDialog.java", ImagePickDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.ImagePickDialog", "android.view.View", "v", "", "void"), 38);
    }

    /**
     * Camera and photo notify the listener before dismissing. A null listener still lets every
     * option close the dialog.
     */
    static final void handleClick(ImagePickDialog dialog, View v, JoinPoint jp) {
        switch (v.getId()) {
            case R.id.tvCamera:
                if (dialog.listener != null) {
                    dialog.listener.onCameraClick();
                }

                dialog.dismiss();
                break;

            case R.id.tvPhoto:
                if (dialog.listener != null) {
                    dialog.listener.onPhotoClick();
                }

                dialog.dismiss();
                break;

            case R.id.tvCancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The closure carries this dialog and the tapped view, and handleClick runs only if the
        // advice calls its run.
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

    public ImagePickDialog(Context context, OnDialogListener listener) {
        super(context);

        setContentView(R.layout.dialog_image_pick);

        setCancelable(true);
        // Along with setCancelable(true), lets back presses and outside taps close the dialog
        // without going through handleClick.
        setCanceledOnTouchOutside(true);
        setFullScreen();

        // Stored before the click listeners are attached. It may be null.
        this.listener = listener;

        cameraView = findViewById(R.id.tvCamera);
        photoView = findViewById(R.id.tvPhoto);
        cancelView = findViewById(R.id.tvCancel);

        cameraView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    // rethrows whatever the advice throws without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape undeclared.
        throw (T) thrown;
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
        ImagePickDialog.handleClick((ImagePickDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}

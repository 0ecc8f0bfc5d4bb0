/*
 * Shows a non-cancelable dialog with a title and a single text field, and reports either the typed
 * text or a cancel to a listener. The constructors chain: the base one inflates the layout and
 * wires yes and no, the next sets the title and listener, and the last prefills the field. Taps
 * pass through onClick into SingleClickAspect's around advice, and handleClick runs only when the
 * advice proceeds.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class EditTextDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private EditText inputEdit;
    private Button yesButton;
    private Button noButton;

    private OnDialogClick listener;

    public EditTextDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_edit_text);

        // Back presses and outside taps are ignored, so the two buttons are the only exits.
        setCancelable(false);

        titleView = this.findViewById(R.id.title);
        inputEdit = this.findViewById(R.id.editText);

        noButton = this.findViewById(R.id.no);
        yesButton = this.findViewById(R.id.yes);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    public EditTextDialog(Context context, String title, OnDialogClick listener) {
        this(context);

        // titleView is looked up in the base constructor, so it must run before this line. The
        // listener may be null.
        titleView.setText(title);

        this.listener = listener;
    }

    public EditTextDialog(Context context, String title, String text, OnDialogClick listener) {
        this(context, title, listener);

        // Runs after the listener is stored and replaces any text the layout set.
        inputEdit.setText(text);
    }

    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("EditTextDialog.java", EditTextDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.EditTextDialog", "android.view.View", "v", "", "void"), 52);
    }

    static final void handleClick(EditTextDialog dialog, View v, JoinPoint jp) {
        // With no listener, either button just closes the dialog, since it can't be cancelled
        // any other way.
        if (dialog.listener == null) {
            dialog.dismiss();
            return;
        }

        switch (v.getId()) {
            case R.id.no:
                dialog.listener.onCancel();
                dialog.dismiss();
                break;

            case R.id.yes:
                // Sends the field's current content as a plain string, which can be empty. The
                // dialog closes only after onConfirm returns.
                dialog.listener.onConfirm(dialog.inputEdit.getText().toString());
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view and this dialog travel in the closure, and handleClick runs only if the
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

    // rethrows whatever the advice throws without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape undeclared.
        throw (T) thrown;
    }

    public interface OnDialogClick {
        void onConfirm(String inputText);

        void onCancel();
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
        EditTextDialog.handleClick((EditTextDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}

/*
 * Non-cancelable alert with an optional title and message and one button; the button calls
 * OnDialogListener.onBtnClick, if one is set, then dismisses. The setters return the dialog so
 * they can be chained after construction, and create just forwards to the five-argument
 * constructor.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.utils.StringUtils;

public class SingleButtonDialog extends BaseDialog implements View.OnClickListener {

    private OnDialogListener listener;

    private TextView title;
    private TextView message;
    private TextView confirmButton;

    public SingleButtonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_single_button);
        setCancelable(false);

        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        confirmButton = findViewById(R.id.btnMain);

        confirmButton.setOnClickListener(this);
        setWidthRatio(0.8);
    }

    public SingleButtonDialog(Context context, String title, String message, String text, OnDialogListener listener) {
        // The one-arg constructor must run first so the views exist before the setters touch them.
        this(context);
        setListener(listener);
        setTitle(title);
        setMessage(message);
        setButtonText(text);
    }

    public static SingleButtonDialog create(Context context, String title, String message, String text,
                                            OnDialogListener listener) {
        return new SingleButtonDialog(context, title, message, text, listener);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) rather than overriding it, so it applies only when
     * called with a String; an empty title hides the view, as setMessage does for the message.
     */
    public SingleButtonDialog setTitle(String s) {
        title.setText(s);
        title.setVisibility(StringUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SingleButtonDialog setMessage(String msg) {
        message.setText(msg);
        message.setVisibility(StringUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SingleButtonDialog setButtonText(String s) {
        confirmButton.setText(s);
        return this;
    }

    public SingleButtonDialog setCancelableOption(boolean b) {
        setCancelable(b);
        return this;
    }

    /**
     * Passing false leaves the current outside-touch setting as it was instead of turning it off.
     */
    public SingleButtonDialog setCancelOnOutsideTouch(boolean b) {
        if (b) {
            setCanceledOnTouchOutside(true);
        }
        return this;
    }

    public SingleButtonDialog setListener(OnDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnMain) {
            if (listener != null) {
                listener.onBtnClick();
            }
            // Dismisses whether or not a listener is set.
            dismiss();
        }
    }

    public interface OnDialogListener {
        void onBtnClick();
    }
}

/*
 * Confirmation dialog with an optional title and message and Yes/No buttons that call
 * onDialogListener.onYes or onNo, if a listener is set, before dismissing. The four-argument
 * constructor and its create overload give a one-button form by hiding the divider and the No
 * button; the five-argument form keeps both. Builder collects the same fields, builds through the
 * five-argument constructor and then attaches the listener. Views are bound in the one-arg
 * constructor, which the other constructors reach first.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.utils.StringUtils;

public class TipsDialog extends BaseDialog implements View.OnClickListener {

    private Button yesButton;
    private Button noButton;
    private TextView title;
    private TextView message;
    private View lineView;

    private onDialogListener listener;

    public TipsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tips);
        // Not cancelable, so the back key does not close it; each button dismisses it after its
        // callback.
        setCancelable(false);

        lineView = findViewById(R.id.line);
        title = findViewById(R.id.title);
        message = findViewById(R.id.message);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        setWidthRatio(0.8);
    }

    public TipsDialog(Context context, String title, String message, String yesText, String noText) {
        this(context);
        setTitle(title);
        setMessage(message);
        setYesText(yesText);
        setNoText(noText);
    }

    public TipsDialog(Context context, String title, String message, String yesText) {
        this(context);
        // In this one-button form the divider and the No button are hidden, so onNo is never
        // triggered by a click.
        lineView.setVisibility(View.GONE);
        setTitle(title);
        setMessage(message);
        setYesText(yesText);
        noButton.setVisibility(View.GONE);
    }

    public TipsDialog(Builder builder) {
        // Always goes through the two-button constructor, so the No button shows even if noText
        // was never set.
        this(builder.context, builder.title, builder.message, builder.yesText, builder.noText);
        setListener(builder.listener);
    }

    public static TipsDialog create(Context context, String title, String message, String yesText, String noText, onDialogListener listener) {
        TipsDialog dialog = new TipsDialog(context, title, message, yesText, noText);
        dialog.setListener(listener);
        return dialog;
    }

    public static TipsDialog create(Context context, String title, String message, String yesText, onDialogListener listener) {
        TipsDialog dialog = new TipsDialog(context, title, message, yesText);
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(onDialogListener listener) {
        this.listener = listener;
    }

    /**
     * An overload of Dialog.setTitle(CharSequence) taking a String; empty text hides the title,
     * and setMessage does the same for the message.
     */
    public void setTitle(String t) {
        title.setText(t);
        title.setVisibility(StringUtils.isEmpty(t) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String msg) {
        message.setText(msg);
        message.setVisibility(StringUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    /**
     * Unlike the other setters it returns the dialog, so it can be chained after create.
     */
    public TipsDialog setMessageColor(int color) {
        message.setTextColor(color);
        return this;
    }

    public void setYesText(String t) {
        yesButton.setText(t);
    }

    public void setNoText(String t) {
        noButton.setText(t);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The listener is called before dismiss, and the dialog closes even when no listener is
        // set.
        if (R.id.yes == view.getId()) {
            if (listener != null) {
                listener.onYes();
            }
            this.dismiss();
        } else if (R.id.no == view.getId()) {
            if (listener != null) {
                listener.onNo();
            }
            this.dismiss();
        }
    }

    public interface onDialogListener {
        void onYes();

        void onNo();
    }

    public static class Builder {
        /**
         * These fields are public and read directly by the TipsDialog(Builder) constructor.
         */
        public Context context;
        public String title;
        public String message;
        public String yesText;
        public String noText;
        public onDialogListener listener;
        private onDialogListener pendingListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setYesText(String yesText) {
            this.yesText = yesText;
            return this;
        }

        public Builder setNoText(String noText) {
            this.noText = noText;
            return this;
        }

        public Builder setListener(onDialogListener onDialogListener) {
            listener = onDialogListener;
            return this;
        }

        /**
         * Each call creates a new dialog from the builder's current fields, so one builder can
         * produce several dialogs.
         */
        public TipsDialog build() {
            return new TipsDialog(this);
        }
    }
}

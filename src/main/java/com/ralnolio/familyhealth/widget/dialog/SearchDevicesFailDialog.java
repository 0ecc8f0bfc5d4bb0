/*
 * Non-cancelable dialog with a title and three tappable rows; each row sends its fixed code from
 * the interface comment to the OnDialogClick listener and then closes the dialog.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;

public class SearchDevicesFailDialog extends BaseDialog implements View.OnClickListener {
    private TextView retryItem;
    private TextView helpItem;
    private TextView noBindItem;
    private TextView title;

    private OnDialogClick listener;

    public SearchDevicesFailDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_search_devices_fail);
        setCancelable(false);

        title = findViewById(R.id.title);
        retryItem = findViewById(R.id.itemRetry);
        helpItem = findViewById(R.id.itemHelp);
        noBindItem = findViewById(R.id.itemNoBind);
        retryItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        noBindItem.setOnClickListener(this);
    }

    /**
     * Delegates to the one-arg constructor first, because the title view is only found after the
     * layout is set; with the one-arg form the listener stays null.
     */
    public SearchDevicesFailDialog(Context context, String title, OnDialogClick listener) {
        this(context);
        this.title.setText(title);
        this.listener = listener;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Without a listener, any item just closes the dialog, since it can't be cancelled.
        if (listener == null) {
            dismiss();
            return;
        }
        int id = view.getId();
        // A click on any other view is ignored and leaves the dialog open; for each row the
        // listener runs before dismiss.
        if (id == R.id.itemRetry) {
            listener.onOptionSelected(0);
            dismiss();

        } else if (id == R.id.itemHelp) {
            listener.onOptionSelected(1);
            dismiss();

        } else if (id == R.id.itemNoBind) {
            listener.onOptionSelected(2);
            dismiss();
        }
    }

    public interface OnDialogClick {
        // itemType: 0 = retry, 1 = help, 2 = continue without binding
        void onOptionSelected(int itemType);
    }
}

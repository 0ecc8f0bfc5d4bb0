/*
 * A loading dialog built from its own style and layout that ignores taps outside it, and keeps the
 * message TextView so setLoadingText can change the shown text.
 */
package com.ralnolio.familyhealth.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

/**
 * 进度dialog
 */
public class DialogLoading extends Dialog {
	private TextView loadingText;//进度对话框加载文字

	public DialogLoading(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_loading_layout);
		setCanceledOnTouchOutside(false);
        loadingText = findViewById(R.id.loading_text);
	}

    public void setLoadingText(String text){
        loadingText.setText(text);
    }


}

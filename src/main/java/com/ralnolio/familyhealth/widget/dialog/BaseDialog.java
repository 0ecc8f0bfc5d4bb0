/*
 * Base for the app's custom dialogs. It applies the transparent dialog style, turns off cancel on
 * outside touch, and records the default display's metrics once at construction, so subclasses can
 * size themselves from the screen width.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralnolio.familyhealth.R;

public class BaseDialog extends Dialog {

	private DisplayMetrics metrics;
	
	public BaseDialog(Context context) {
		super(context, R.style.TransparentDialog);

		setCanceledOnTouchOutside(false);

		metrics = new DisplayMetrics();

		// Read once here. Later changes to the screen size are not reflected in getScreenWidth or
		// getScreenHeight.
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}
	
	/**
	 * Call after setContentView. Example: ratio 0.8 on a 1080 px wide screen gives (int) 864.0 =
	 * 864 px.
	 */
	protected void setWidthRatio(double ratio) {
		View view = findViewById(android.R.id.content);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int)(getScreenWidth() * ratio);
		view.setLayoutParams(params);
	}
	
	protected void setFullScreen() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width  = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		onWindowAttributesChanged(params);
	}
}

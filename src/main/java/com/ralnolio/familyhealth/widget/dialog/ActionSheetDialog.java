package com.ralnolio.familyhealth.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-anchored sheet of tappable rows. Call build() before any setter or show(), because they
 * use the views and the dialog created there.
 */
public class ActionSheetDialog {
	private Context context;
	Dialog dialog;

	private TextView titleView;
	private TextView cancelView;
	private ScrollView scrollView;

	private LinearLayout contentLayout;

	private boolean hasTitle = false;

	private List<SheetItem> items;
	private Display display;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Inflates the layout and creates the dialog. setTitle, setCancelable and show hit a null view
	 * or dialog until this has run.
	 */
	public ActionSheetDialog build() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_actionsheet, null);

		scrollView = view.findViewById(R.id.sLayout_content);
		contentLayout = view.findViewById(R.id.lLayout_content);

		titleView = view.findViewById(R.id.txt_title);
		cancelView = view.findViewById(R.id.txt_cancel);
		// Cancel only closes the sheet, and no item listener is told.
		cancelView.setOnClickListener(new ActionSheetDialog$1(this));

		dialog = new Dialog(context, R.style.TransparentDialog);
		dialog.setContentView(view);

		//底部在屏幕最下面
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(R.drawable.gray_dialog_bg);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;

		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		hasTitle = true;
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
		return this;
	}

	/**
	 * Items are only stored here and rows are made in show(). A null color falls back to Black
	 * when the rows are built.
	 */
	public ActionSheetDialog addItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
		if(items == null) {
			items = new ArrayList<SheetItem>();
		}
		items.add(new SheetItem(text, color, listener));
		return this;
	}

	private void setSheetItems() {
		if (items == null || items.size() <= 0) {
			return;
		}

		int size = items.size();

		// 添加条目过多的时候控制高度
		if (size >= 7) {
			if (display == null) {
				display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			}
			LayoutParams params = (LayoutParams) scrollView
					.getLayoutParams();
			params.height = display.getHeight() / 2;
			scrollView.setLayoutParams(params);
		}

		// 循环添加条目
		for (int i = 1; i <= size; i++) {
			SheetItem sheetItem = items.get(i - 1);
			String strItem = sheetItem.text;
			SheetItemColor color = sheetItem.color;
			final OnSheetItemClickListener listener = sheetItem.listener;

			TextView textView = new TextView(context);
			textView.setText(strItem);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);

			// Backgrounds depend on hasTitle, so setTitle must come before show(). With a title,
			// the top edge belongs to the title, so the first row gets the middle shape.
			if (size == 1) {
				if (hasTitle) {
					textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
				} else {
					textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
				}
			} else {
				if (hasTitle) {
					if (i >= 1 && i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				} else {
					if (i == 1) {
						textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
					} else if (i < size) {
						textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
					} else {
						textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
					}
				}
			}

			if (color == null) {
				// Color.parseColor needs the "#RRGGBB" form and throws IllegalArgumentException
				// for anything else.
				textView.setTextColor(Color.parseColor(SheetItemColor.Black.getValue()));
			} else {
				textView.setTextColor(Color.parseColor(color.getValue()));
			}

			float density = context.getResources().getDisplayMetrics().density;

			// Rows are 50 dp tall, rounded to whole pixels. Density 3.0 gives 150 px and density
			// 1.5 gives 75 px.
			int height = (int) (50 * density + .5f);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			textView.setLayoutParams(params);
			textView.setOnClickListener(new ActionSheetDialog$2(this, listener, i));

			contentLayout.addView(textView);
		}

	}


	/**
	 * 显示ActionSheet
	 *
	 */
	public void show() {
		// Rows are built here, not in addItem, so the title and all items must be set before this
		// call.
		contentLayout.removeAllViews();
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Black("#333333"), Red("#FD4A2E");

		private String value;

		SheetItemColor(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Enum constants are shared, so this changes the color for every later sheet in the
		 * process.
		 */
		public void setValue(String value) {
			this.value = value;
		}
	}

	public class SheetItem {
		String text;
		OnSheetItemClickListener listener;
		SheetItemColor color;

		public SheetItem(String text, SheetItemColor color,
						 OnSheetItemClickListener listener) {
			this.text = text;
			this.color = color;
			this.listener = listener;
		}
	}
}

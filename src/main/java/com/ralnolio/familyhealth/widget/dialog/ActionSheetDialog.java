/*
 * Shows a bottom action sheet: an optional title, a scrollable column of text rows and a cancel
 * row, inside a Dialog. build() inflates the layout and creates the dialog, so it must run before
 * setTitle, setCancelable, setCanceledOnTouchOutside or show, which all use the views or the
 * dialog it creates. addItem only queues SheetItem records. show() clears the content layout and
 * turns the queue into TextViews, so showing again rebuilds the rows instead of duplicating them.
 * Row and cancel clicks each build an AspectJ join point and pass a closure to
 * SingleClickAspect.aroundClick, and the closure does the real work.
 */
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

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class ActionSheetDialog {
	private Context context;
	/**
	 * Null until build() runs, so every method that touches it depends on build() having run
	 * first.
	 */
	Dialog dialog;

	private TextView titleView;
	private TextView cancelView;
	private ScrollView scrollView;

	private LinearLayout contentLayout;

	/**
	 * Set only by setTitle. It changes the background of the first row: with a title it is drawn
	 * as a middle piece, without one as a top piece.
	 */
	private boolean hasTitle = false;

	/**
	 * Created on the first addItem call. Null or empty means show() adds no rows.
	 */
	private List<SheetItem> items;
	/**
	 * Looked up only when seven or more rows need their height capped, then cached for later
	 * shows.
	 */
	private Display display;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so the setters can be chained after it. Calling it again creates a new dialog
	 * and new views, and the rows already queued in items are kept.
	 */
	public ActionSheetDialog build() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_actionsheet, null);

		scrollView = view.findViewById(R.id.sLayout_content);
		contentLayout = view.findViewById(R.id.lLayout_content);

		titleView = view.findViewById(R.id.txt_title);
		cancelView = view.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(new CancelClickListener(this));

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

	/**
	 * Call before show(), because hasTitle is read only when the rows are created.
	 */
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
	 * Rows keep the order they were added in, and duplicates are allowed. A null color falls back
	 * to Black when the rows are built.
	 */
	public ActionSheetDialog addItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
		if(items == null) {
			items = new ArrayList<SheetItem>();
		}
		items.add(new SheetItem(text, color, listener));
		return this;
	}

	/**
	 * With no queued items it returns at once, which leaves only the title and the cancel row.
	 */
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
			// The cast requires the scroll view's parent to give it LinearLayout.LayoutParams.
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

			// Example: three rows without a title get top, middle, bottom; three rows with a title
			// get middle, middle, bottom. A lone row gets bottom if there is a title and single if
			// there is not.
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

			// The enum holds hex strings, so Color.parseColor turns "#333333" or "#FD4A2E" into an
			// int color.
			if (color == null) {
				textView.setTextColor(Color.parseColor(SheetItemColor.Black.getValue()));
			} else {
				textView.setTextColor(Color.parseColor(color.getValue()));
			}

			float density = context.getResources().getDisplayMetrics().density;

			// Converts 50 dp to pixels, rounding to nearest. At density 2.75 this gives 137.5 +
			// 0.5 = 138 px; at density 1.5 it gives 75.5, which truncates to 75 px.
			int height = (int) (50 * density + .5f);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			textView.setLayoutParams(params);
			// The listener receives i, so the first row reports 1, not 0.
			textView.setOnClickListener(new RowClickListener(this, listener, i));

			contentLayout.addView(textView);
		}

	}


	/**
	 * 显示ActionSheet
	 *
	 */
	public void show() {
		// Clearing first means items added after an earlier show() appear on the next show(), and
		// rows already shown are not added twice.
		contentLayout.removeAllViews();
		setSheetItems();
		dialog.show();
	}

	/**
	 * which is the 1-based row position, as passed from setSheetItems.
	 */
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

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * A non-static inner class, so each instance also holds a reference to its ActionSheetDialog.
	 */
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

	/**
	 * state is the array {listener, view, joinPoint} built in CancelClickListener.onClick. run
	 * ignores its own args and reads that stored array instead.
	 */
	public static class CancelClickClosure extends AroundClosure
	{

	public CancelClickClosure(Object args[])
	{
	    super(args);
	}

	@Override
	public Object run(Object args[])
	{
	    Object target = state[0];
	    CancelClickListener.dismissDialog((CancelClickListener)target, (View)state[1], (JoinPoint)state[2]);
	    return null;
	}
	}

	static class CancelClickListener implements View.OnClickListener
	{
	    /**
	     * Created once in the static block and shared by every click on every instance.
	     */
	    private static JoinPoint.StaticPart onClickStaticPart = null;
	    final ActionSheetDialog dialog;

	    static {
	      initJoinPoints();
	    }

	    private static void initJoinPoints()
	    {
	      Factory factory = new Factory("ActionSheetDialog.java", CancelClickListener.class);
	      onClickStaticPart = factory.makeSJP("method-execution",
	              factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.ActionSheetDialog$CancelClickListener", "android.view.View",
	              "v", "", "void"), 57);
	    }
    
	    CancelClickListener(ActionSheetDialog actionSheet)
	    {
	      this.dialog = actionSheet;
	    }
    
	    /**
	     * The actual cancel action. It is reached only through CancelClickClosure.run.
	     */
	    static final void dismissDialog(CancelClickListener target, View view, JoinPoint joinPoint)
	    {
	      target.dialog.dialog.dismiss();
	    }
    
	    @Override
	    public void onClick(View view)
	    {
	      try {
	    	// The listener is passed as both this and target, and the clicked view is the single
	    	// argument.
	    	JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
			SingleClickAspect aspect = SingleClickAspect.aspectOf();
			Object[] args = { this, view, joinPoint };

			// The cancel action runs only if the aspect proceeds into the closure.
			aspect.aroundClick(new CancelClickClosure(
					args).linkClosureAndJoinPoint(69648));
	      } catch (Throwable throwable) {
	        throw sneakyThrow(throwable);
	      }
	    }

	    /**
	     * The cast to T is unchecked, so any Throwable from aroundClick, checked or not,
	     * propagates unwrapped. The declared return type lets callers write throw
	     * sneakyThrow(...).
	     */
	    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	    {
	      throw (T) throwable;
	    }
	  }

	public static class RowClickClosure extends AroundClosure
	{

	public RowClickClosure(Object args[])
	{
	    super(args);
	}

	@Override
	public Object run(Object args[])
	{
	    Object target = state[0];
	    RowClickListener.onItemClick((RowClickListener)target, (View)state[1], (JoinPoint)state[2]);
	    return null;
	}
	}

	/**
	 * One instance per row. It carries the row's listener and its 1-based position into the
	 * closure.
	 */
	static class RowClickListener implements View.OnClickListener
	{
	    private static JoinPoint.StaticPart onClickStaticPart = null;
	    final ActionSheetDialog dialog;
	    final ActionSheetDialog.OnSheetItemClickListener listener;
	    final int position;

	    static {
	      initJoinPoints();
	    }

	    private static void initJoinPoints()
	    {
	      Factory factory = new Factory("ActionSheetDialog.java", RowClickListener.class);
	      onClickStaticPart = factory.makeSJP("method-execution",
	              factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.ActionSheetDialog$RowClickListener", "android.view.View",
	              "v", "", "void"), 181);
	    }
    
	    RowClickListener(ActionSheetDialog actionSheet, ActionSheetDialog.OnSheetItemClickListener listener, int position)
	    {
	      this.dialog = actionSheet;
	      this.listener = listener;
	      this.position = position;
	    }
    
	    /**
	     * The listener runs before dismiss(). If the listener throws, the dialog stays open.
	     */
	    static final void onItemClick(RowClickListener target, View view, JoinPoint joinPoint)
	    {
	      target.listener.onClick(target.position);
	      target.dialog.dialog.dismiss();
	    }
    
	    @Override
	    public void onClick(View view)
	    {
	      try {
	    	JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
			SingleClickAspect aspect = SingleClickAspect.aspectOf();
			Object[] args = { this, view, joinPoint };

			aspect.aroundClick(new RowClickClosure(
					args).linkClosureAndJoinPoint(69648));
	      } catch (Throwable throwable) {
	        throw sneakyThrow(throwable);
	      }
	    }

	    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	    {
	      throw (T) throwable;
	    }
	  }
}

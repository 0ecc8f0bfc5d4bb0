/*
 * Bottom reminder dialog with a title and yes/no buttons, reporting the choice through
 * OnDialogClick. The three-argument constructor first runs the one-argument constructor, which
 * inflates the layout and wires both buttons, and only then sets the title and the listener. Taps
 * go through SingleClickAspect.aroundClick, whose closure calls onButtonClick.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 底部提醒框
 * 
 */

public class BottomTipsDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Built once in the static block and shared by every instance.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;

	private TextView titleView;
	private Button   yesButton;
	private Button   noButton;

	/**
	 * Stays null when the one-argument constructor is used alone.
	 */
	private OnDialogClick listener;

	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("BottomTipsDialog.java", BottomTipsDialog.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.BottomTipsDialog", "android.view.View",
				"v", "", "void"), 48);
	}

	public BottomTipsDialog(
			Context            context,
			String             title,
			OnDialogClick listener) {
		
		// Must run first so that titleView exists before setText is called.
		this(context);

		titleView.setText(title);

		this.listener = listener;
	}

	public BottomTipsDialog(Context context) {

		super(context);

		setContentView(R.layout.dialog_bottom_tips);

		// Blocks the back key. BaseDialog has already turned off dismissal on outside touch.
		setCancelable(false);

		this.titleView = findViewById(R.id.title);
		this.noButton  = findViewById(R.id.no);
		this.yesButton = findViewById(R.id.yes);

		this.noButton.setOnClickListener(this);
		this.yesButton.setOnClickListener(this);
	}

	public interface OnDialogClick {
		void onCancel();
		void onConfirm();
	}
	
	/**
	 * 设置确定按钮文本
	 */
	public void setYesText(String message) {
		
		this.yesButton.setText(message);
	}
	
	

	/**
	 * With no listener, either button just closes the dialog.
	 * Otherwise the listener is told first, then the dialog closes.
	 */
	static final void onButtonClick(BottomTipsDialog dialog, View v, JoinPoint joinPoint) {

		if(dialog.listener == null){
			dialog.dismiss();
			return;
		}

		int id = v.getId();

		if (R.id.no == id) {

			dialog.listener.onCancel();
			
			dialog.dismiss();

		} else if (R.id.yes == id) {

			dialog.listener.onConfirm();

			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
			SingleClickAspect aspect = SingleClickAspect.aspectOf();
			Object[] args = { this, v, joinPoint };
			// The button action runs only if the aspect proceeds into the closure.
			aspect.aroundClick(new ClickClosure(args).linkClosureAndJoinPoint(69648));
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Propagates any Throwable from aroundClick unwrapped, through an unchecked cast.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * state holds {dialog, view, joinPoint}, as built in onClick.
	 */
	public static class ClickClosure extends AroundClosure
	{

	public ClickClosure(Object args[])
	{
	    super(args);
	}

	@Override
	public Object run(Object args[])
	{
	    Object target = state[0];
	    BottomTipsDialog.onButtonClick((BottomTipsDialog)target, (View)state[1], (JoinPoint)state[2]);
	    return null;
	}
	}
}

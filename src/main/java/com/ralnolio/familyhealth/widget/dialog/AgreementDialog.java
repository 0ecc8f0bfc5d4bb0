/*
 * Modal first-login agreement dialog with a title, a message containing a tappable agreement link,
 * and yes/no buttons reported through onDialogListener. It builds on BaseDialog, cannot be
 * cancelled, and is 80% of the screen width wide. Instances come from the constructors, the two
 * create factories or Builder. The constructor that takes a single button text hides the no button
 * and its divider. Button taps and link taps each go through SingleClickAspect.aroundClick: the
 * button closure calls onButtonClick, and the link closure opens the agreement page in
 * BaseWebViewActivity.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.StringUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 首次进入登录的用户协议
 * 
 */
public class AgreementDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Built once in the static block and shared by onClick on every instance.
	 */
	private static JoinPoint.StaticPart onClickStaticPart = null;
	
	private View     lineView;
	private TextView titleView;
	private TextView messageView;
	private Button yesButton;
	private Button noButton;

	/**
	 * Assigned by setListener, create or the Builder constructor. onButtonClick calls it before
	 * dismissing.
	 */
	private onDialogListener listener;

	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("AgreementDialog.java", AgreementDialog.class);
		onClickStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.AgreementDialog", "android.view.View",
				"v", "", "void"), 169);
	}

	/**
	 * onYes fires for the yes button and onNo for the no button, and each is followed by
	 * dismiss().
	 */
	public interface onDialogListener {
		void onYes();

		void onNo();
	}

	/**
	 * build() goes through the constructor that takes both button texts, so a dialog made by
	 * Builder always shows both buttons and the divider.
	 */
	public static class Builder {
		public Context             context;
		public String              title;
		public String              message;
		public String              yesText;
		public String              noText;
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

		public Builder setListener(onDialogListener listener) {
			this.listener = listener;
			return this;
		}

		public AgreementDialog build() {
			return new AgreementDialog(this);
		}
	}
	
	/**
	 * setContentView must come before the findViewById calls, and setWidthRatio must come last
	 * because it resizes android.R.id.content. For example, 0.8 on a 1080 px wide screen gives 864
	 * px.
	 */
	public AgreementDialog(Context context){
		super(context);
		setContentView(R.layout.dialog_login_agreement);

		setCancelable(false);

		lineView = findViewById(R.id.line);
		this.titleView   = findViewById(R.id.title);
		this.messageView = findViewById(R.id.message);
		this.yesButton   = findViewById(R.id.yes);
		this.noButton    = findViewById(R.id.no);

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

		setWidthRatio(0.8);
	}
	
	public AgreementDialog(Context context, String title, String message, String yesText, String noText) {
		this(context);
		setTitle(title);
		setMessage(message);
		setYesText(yesText);
		setNoText(noText);
	}

	/**
	 * The single-button form: the divider and the no button are hidden, and the no text is never
	 * set.
	 */
	public AgreementDialog(Context context, String title, String message, String yesText) {
		this(context);
		lineView.setVisibility(View.GONE);
		setTitle(title);
		setMessage(message);
		setYesText(yesText);
		this.noButton.setVisibility(View.GONE);
	}

	/**
	 * Uses the five-text constructor, then attaches the builder's listener.
	 */
	public AgreementDialog(Builder builder) {
		this(builder.context, builder.title, builder.message, builder.yesText, builder.noText);
		setListener(builder.listener);
	}

	public static AgreementDialog create(
			Context                      context,
			String                       title,
			String                       message,
			String                       yesText,
			String                       noText,
			AgreementDialog.onDialogListener listener) {

		AgreementDialog dialog = new AgreementDialog(context, title, message, yesText, noText);

		dialog.setListener(listener);

		return dialog;
	}

	public static AgreementDialog create(
			Context                      context,
			String                       title,
			String                       message,
			String                       yesText,
			AgreementDialog.onDialogListener listener) {

		AgreementDialog dialog = new AgreementDialog(context, title, message, yesText);

		dialog.setListener(listener);

		return dialog;
	}

	public void setListener(AgreementDialog.onDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * A null or empty title hides the title view.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Visibility follows the passed message, but the text shown is then replaced by the agreement
	 * string resource. Characters 31 to 43 of that string become clickable and colored, so the
	 * string must be at least 44 characters long or setSpan throws IndexOutOfBoundsException.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(StringUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(getContext().getString(R.string.dialog_login_agreemwnt_content));

		AgreementLinkSpan clickableSpan1 = new AgreementLinkSpan(this);

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_FF5862));

		spannableStringBuilder.setSpan(clickableSpan1,31,44,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(foregroundColorSpan ,31,44,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the span would be drawn but taps would never reach its
		// onClick.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		messageView.setText(spannableStringBuilder);
	}

	public void setYesText(String yesText) {
		yesButton.setText(yesText);
	}

	public void setNoText(String noText) {
		noButton.setText(noText);
	}

	/**
	 * Compares the clicked view's id with the two button ids. Any other view does nothing.
	 */
	static final void onButtonClick(AgreementDialog dialog, View v, JoinPoint joinPoint) {
		if(R.id.yes == v.getId()) {
			dialog.listener.onYes();
			dialog.dismiss();	
			
		} else if(R.id.no == v.getId()) {
			dialog.listener.onNo();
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
	 * Rethrows whatever aroundClick throws without wrapping it, through an unchecked cast to T.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * state holds {span, view, joinPoint}, as built in AgreementLinkSpan.onClick.
	 */
	public static class AgreementLinkClickClosure extends AroundClosure
	{

	public AgreementLinkClickClosure(Object args[])
	{
	    super(args);
	}

	@Override
	public Object run(Object args[])
	{
	    Object target = state[0];
	    AgreementLinkSpan.openAgreement((AgreementLinkSpan)target, (View)state[1], (JoinPoint)state[2]);
	    return null;
	}
	}

	/**
	 * The clickable span inside the message. It keeps the dialog so it can use the dialog's
	 * Context.
	 */
	static class AgreementLinkSpan extends ClickableSpan
	{
	    private static JoinPoint.StaticPart onClickStaticPart = null;
	    final AgreementDialog dialog;

	    static {
	      initJoinPoints();
	    }

	    private static void initJoinPoints()
	    {
	      Factory factory = new Factory("AgreementDialog.java", AgreementLinkSpan.class);
	      onClickStaticPart = factory.makeSJP("method-execution",
	              factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.AgreementDialog$AgreementLinkSpan", "android.view.View",
	              "widget", "", "void"), 132);
	    }
    
	    AgreementLinkSpan(AgreementDialog agreementDialog)
	    {
	      this.dialog = agreementDialog;
	    }
    
	    //跳转到用户协议
	    static final void openAgreement(AgreementLinkSpan target, View view, JoinPoint joinPoint)
	    {
	      // Opens the agreement page with the localized title string. The dialog is not dismissed,
	      // so it is still there when the user comes back.
	      BaseWebViewActivity.start(target.dialog.getContext(), "https://h5.app.example/inner/#/usagreement", target.dialog.getContext().getResources().getString(R.string.user_agreement));
	    }
    
	    @Override
	    public void onClick(View view)
	    {
	      try {
			JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
			SingleClickAspect aspect = SingleClickAspect.aspectOf();
			Object[] args = { this, view, joinPoint };

			aspect.aroundClick(new AgreementLinkClickClosure(
					args).linkClosureAndJoinPoint(69648));
	      } catch (Throwable throwable) {
	        throw sneakyThrow(throwable);
	      }
	    }
    
	    /**
	     * super is not called, so ClickableSpan's default link color and underline are not
	     * applied. The visible color comes from the ForegroundColorSpan instead.
	     */
	    @Override
	    public void updateDrawState(TextPaint textPaint)
	    {
	      textPaint.setUnderlineText(false);
	    }

	    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	    {
	      throw (T) throwable;
	    }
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
	    AgreementDialog.onButtonClick((AgreementDialog)target, (View)state[1], (JoinPoint)state[2]);
	    return null;
	}
	}
}

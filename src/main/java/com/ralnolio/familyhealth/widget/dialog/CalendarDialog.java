/*
 * Dialog wrapping a CalendarView. Picking a date passes the DateEntity to the optional
 * OnSelectListener and then closes the dialog, and the view's close callback just dismisses it.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.widget.CalendarView;

public class CalendarDialog extends BaseDialog implements CalendarView.OnClickListener
{
	private CalendarView calendarView;
	private OnSelectListener listener;
	public CalendarDialog(Context context)
	{
		super(context);
		setContentView(R.layout.dialog_calendar);
		setCancelable(true);

		calendarView = findViewById(R.id.calendarView);
		calendarView.setOnClickListener(this);
	}
	@Override
	public void onDateSelected(CalendarView.DateEntity date)
	{
		// A null listener is allowed. The dialog is dismissed either way.
		if (listener != null)
			listener.onSelect(date);
		dismiss();
	}

	@Override
	public void onCloseClick()
	{
		dismiss();
	}

	/**
	 * 设置默认时间
	 */
	public void setDefaultDate2(long date){
		// The long is passed unchanged to CalendarView.setDefaultDate.
		calendarView.setDefaultDate(date);
	}

	public void setOnSelectListener(OnSelectListener listener)
	{
		this.listener = listener;
	}

	public interface OnSelectListener{
		 void onSelect(CalendarView.DateEntity date);
	}

}

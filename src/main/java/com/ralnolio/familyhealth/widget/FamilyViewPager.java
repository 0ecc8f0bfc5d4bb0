/*
 * A ViewPager that asks its parent not to intercept the gesture on each touch-down, so swipes
 * reach the pager instead of an enclosing scrollable view, and lifts that request on cancel.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class FamilyViewPager extends ViewPager{
	private ViewGroup parentGroup= (ViewGroup) getParent();
	public FamilyViewPager(Context context) {
		super(context);
	}
	public FamilyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// the parent is not attached yet when the field is initialized
		if (getParent() instanceof ViewGroup) {
			parentGroup = (ViewGroup) getParent();
		}
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(parentGroup!= null){
					parentGroup.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if(parentGroup!= null){
					parentGroup.requestDisallowInterceptTouchEvent(false);
				}
				break;
		}

		// The event always goes on to the normal dispatch, so paging itself is unchanged.
		return super.dispatchTouchEvent(ev);
	}
}

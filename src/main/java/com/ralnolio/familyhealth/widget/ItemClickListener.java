/*
 * Click listener for one calendar day cell, created by CalendarView.MyAdapter on each bind with
 * that cell's DateEntity. onClick wraps the click in a join point and hands a ClickClosure to
 * SingleClickAspect.aroundClick. When the closure runs, handleClick reports the entity to the
 * CalendarView's listener, which it reaches through the adapter's calendarView field.
 */
package com.ralnolio.familyhealth.widget;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 日按钮点击响应
 */
class ItemClickListener implements View.OnClickListener {
    CalendarView.MyAdapter adapter;
    CalendarView.DateEntity entity;
    static {
        initJoinPoints();
    }
    /**
     * The static block above runs first in textual order; this field has no initializer, so the
     * value that block assigns is kept.
     */
    private static JoinPoint.StaticPart onClickPart;
    private static void initJoinPoints() {
        Factory factory = new Factory("CalendarView.java", ItemClickListener.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.ItemClickListener", "android.view.View", "v", "", "void"), 188);
    }
    ItemClickListener(CalendarView.MyAdapter adapter, CalendarView.DateEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }
    @Override
    public void onClick(View v) {
        try {
            // Click handling lives in handleClick, reached through
            // ClickClosure.run once SingleClickAspect runs the closure.
            JoinPoint joinPoint = Factory.makeJP(onClickPart, this, this, v);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            // Same order as read in ClickClosure.run.
            Object[] state = {this, v, joinPoint};
            singleClickAspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    static final void handleClick(ItemClickListener clickListener, View view, JoinPoint thisJoinPoint) {
        {
            // With no listener set, the tap is ignored.
            if (clickListener.adapter.calendarView.listener != null) {
                clickListener.adapter.calendarView.listener.onDateSelected(clickListener.entity);
            }
        }
    }
    // 原样抛出任意异常, 不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * run ignores its args and uses the state array built in onClick, in the order this listener,
     * clicked View, join point.
     */
    public static class ClickClosure extends AroundClosure { 
       public ClickClosure(Object[] args) { 
           super(args); 
        } 
       @Override
       public Object run(Object[] args) { 
          Object[] state = this.state; 
          ItemClickListener.handleClick((ItemClickListener) state[0], (android.view.View) state[1], (JoinPoint) state[2]); 
           return null;
       }
    }
}

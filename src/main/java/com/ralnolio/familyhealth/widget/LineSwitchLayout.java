/*
 * Settings row whose on/off state lives in the open field. setIsOpen is the single place where the
 * field, the switch icon and the selected flag are updated together. The built-in click handler
 * toggles through setIsOpen and then notifies the listener. turnOn, turnOff and setIsOpen called
 * from code never notify.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

/**
 * 设置列表中带开关的一行。点击切换开关并通知监听；turnOn、turnOff、setIsOpen 只改显示，不通知
 */
public class LineSwitchLayout extends LinearLayout {

    public interface OnSelectChangeListener {
        /**
         * @param view     本控件
         * @param isOpen 切换后的状态
         */
        void onSelectChanged(View view, boolean isOpen);
    }

    private TextView titleView;
    private ImageView switchView;
    private View lineView;
    /**
     * Source for isOpen(); setIsOpen mirrors it into isSelected().
     */
    private boolean open;
    private OnSelectChangeListener listener;

    public LineSwitchLayout(Context context) {
        this(context, null);
    }

    public LineSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        LayoutInflater.from(context).inflate(R.layout.layout_line_switch, this, true);
        titleView = findViewById(R.id.tvLineTitle);
        switchView = findViewById(R.id.ivLineSwitch);
        lineView = findViewById(R.id.viewLineDivider);
        // The initial closed state is set without notifying, since no listener exists yet.
        setIsOpen(false);
        // Any later setOnClickListener call on this view replaces this handler, and the row stops
        // toggling.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before notifying, so the listener receives the new value.
                setIsOpen(!open);
                if (listener != null) {
                    listener.onSelectChanged(LineSwitchLayout.this, open);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void turnOn() {
        setIsOpen(true);
    }

    public void turnOff() {
        setIsOpen(false);
    }

    public void setIsOpen(boolean isOpen) {
        open = isOpen;
        switchView.setImageResource(isOpen ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        // Keeps isSelected() equal to isOpen().
        setSelected(isOpen);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    public View getLineView() {
        return lineView;
    }
}

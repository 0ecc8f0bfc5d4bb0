/*
 * Inflates a row layout into itself and stores the checked state in the view's selected flag,
 * switching the check icon at the same time. The icon and isSelected() stay in step only as long
 * as callers use setChecked and setUnchecked rather than setSelected directly.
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
 * 列表中带勾选框的一行；勾选状态即 isSelected()
 */
public class LineCheckboxLayout extends LinearLayout {
    private TextView titleView;
    private ImageView checkView;
    private View lineView;

    public LineCheckboxLayout(Context context) {
        this(context, null);
    }

    public LineCheckboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A background given in XML is kept; white is only the default.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        LayoutInflater.from(context).inflate(R.layout.layout_line_checkbox, this, true);
        titleView = findViewById(R.id.tvLineTitle);
        checkView = findViewById(R.id.ivLineCheck);
        lineView = findViewById(R.id.viewLineDivider);
        // Every row starts unchecked, with the matching icon.
        setUnchecked();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setChecked() {
        setSelected(true);
        checkView.setImageResource(R.drawable.cb_checked);
    }

    public void setUnchecked() {
        setSelected(false);
        checkView.setImageResource(R.drawable.cb_unchecked);
    }

    /**
     * Divider view from the inflated layout, handed out so callers can adjust it.
     */
    public View getLineView() {
        return lineView;
    }
}

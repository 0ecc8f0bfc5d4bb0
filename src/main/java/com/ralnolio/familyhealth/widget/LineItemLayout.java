/*
 * Inflates a settings row (title, status text, arrow, divider) into itself and exposes setters for
 * each part. The status text becomes visible through showStatusText or setStatusText, and nothing
 * here hides it again. The arrow's visibility follows setEnabled.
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
 * 设置列表中的一行：左侧标题，右侧状态文字和箭头；状态文字设置后才显示
 */
public class LineItemLayout extends LinearLayout {
    private TextView titleView;
    private TextView statusView;
    private ImageView arrowView;
    private View lineView;

    public LineItemLayout(Context context) {
        this(context, null);
    }

    /**
     * Vertical orientation stacks the inflated row and its divider.
     */
    public LineItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        LayoutInflater.from(context).inflate(R.layout.layout_line_item, this, true);
        titleView = findViewById(R.id.tvLineTitle);
        statusView = findViewById(R.id.tvLineStatus);
        arrowView = findViewById(R.id.ivLineArrow);
        lineView = findViewById(R.id.viewLineDivider);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void showStatusText() {
        statusView.setVisibility(VISIBLE);
    }

    public void setStatusText(CharSequence text) {
        statusView.setText(text);
        // Setting any text, even an empty one, also makes the status view visible.
        showStatusText();
    }

    public CharSequence getStatusText() {
        // Returns the stored text whether or not the status view is currently shown.
        return statusView.getText();
    }

    public void setStatusTextColor(int color) {
        statusView.setTextColor(color);
    }

    /**
     * 不可点击的行不显示箭头
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The arrow keeps the visibility from the layout until setEnabled is first called.
        super.setEnabled(enabled);
        arrowView.setVisibility(enabled ? VISIBLE : GONE);
    }

    public View getLineView() {
        return lineView;
    }
}

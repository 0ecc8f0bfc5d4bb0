/*
 * Shows short text on a red rounded background: onMeasure makes the width at least the height, and
 * onSizeChanged sets the corner radius to half the height, so one-character text gets a circle and
 * longer text a pill.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 未读数的红点：红底白字，圆角为高度的一半（一位数时是圆，多位数时是胶囊形）。
 */
public class DragPointView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public DragPointView(Context context) {
        this(context, null);
    }

    public DragPointView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DragPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        // 4dp of horizontal padding, truncated rather than rounded; there is no vertical padding,
        // so the height comes from the text alone.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        background.setColor(0xFFFF5862);
        setBackground(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度不小于高度，保证一位数时是圆
        int height = getMeasuredHeight();
        if (getMeasuredWidth() < height) {
            // Example: a measured size of 30x40 becomes 40x40. The width spec is not consulted
            // again here.
            setMeasuredDimension(height, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radius follows the laid-out height, for example h = 40 gives 20, so the ends stay fully
        // round whatever size the text gives.
        background.setCornerRadius(h / 2f);
    }
}

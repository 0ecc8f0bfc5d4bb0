/*
 * Draws a four-bar signal meter inside the view's padding, with bars rising in height from left to
 * right. setSignalValue stores a clamped count and requests a redraw; onDraw then paints the first
 * signalValue bars in COLOR_ON and the rest in COLOR_OFF.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 信号强度：4 格由低到高，setSignalValue(n) 点亮前 n 格
 */
public class SignalView extends View {
    public static final int MAX_SIGNAL = 4;
    private static final int COLOR_ON = 0xff00bbaa;
    private static final int COLOR_OFF = 0xffcccccc;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private int signalValue;

    public SignalView(Context context) {
        this(context, null);
    }

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSignalValue(int value) {
        // Clamps out-of-range input, so 7 becomes 4 and -1 becomes 0; a redraw is requested only
        // when the clamped value changes.
        int v = Math.max(0, Math.min(MAX_SIGNAL, value));
        if (v != signalValue) {
            signalValue = v;
            invalidate();
        }
    }

    public int getSignalValue() {
        return signalValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when padding leaves no room, nothing is drawn, which avoids negative
        // bar sizes.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The gaps take a twelfth of the width in all. For a width of 120, gap is 10, each bar is
        // (120 - 30) / 4 = 22.5 wide, and the corner radius is 5.625.
        float gap = width / (MAX_SIGNAL * 3);
        float barWidth = (width - gap * (MAX_SIGNAL - 1)) / MAX_SIGNAL;
        float radius = barWidth / 4;
        for (int i = 0; i < MAX_SIGNAL; i++) {
            float left = getPaddingLeft() + i * (barWidth + gap);
            // Bar i is (i + 1) / 4 of the height, anchored to the bottom padding edge.
            float barHeight = height * (i + 1) / MAX_SIGNAL;
            bar.set(left, getPaddingTop() + height - barHeight, left + barWidth, getPaddingTop() + height);
            paint.setColor(i < signalValue ? COLOR_ON : COLOR_OFF);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }
}

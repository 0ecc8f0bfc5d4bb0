/*
 * Stand-in for dinuscxj's CircleProgressBar (com.dinuscxj:circleprogressbar, not served). Only what
 * the app uses: a ring drawn from the start colour to the end colour over progress/max of the circle,
 * with the formatter's text in the centre (default "NN%").
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    /** Text shown in the centre of the ring. */
    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }

    private static final int BACKGROUND_COLOR = 0xffeeeeee;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int max = 100;
    private int startColor = 0xff00bbaa;
    private int endColor = 0xff00bbaa;
    private ProgressFormatter formatter = new ProgressFormatter() {
        @Override
        public CharSequence format(int progress, int max) {
            return (max == 0 ? 0 : progress * 100 / max) + "%";
        }
    };

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes only reach View: this stub reads none of the library's own XML attributes,
     * such as its colors or stroke width, so those keep the defaults set in code.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(6 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(0xff333333);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    /** The centre text as currently formatted. */
    public CharSequence getProgressText() {
        return formatter == null ? null : formatter.format(progress, max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        if (size <= stroke * 2) {
            return;
        }
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        ringPaint.setShader(null);
        ringPaint.setColor(BACKGROUND_COLOR);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), new int[]{startColor, endColor}, null));
        canvas.save();
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        canvas.drawArc(oval, 0, 360f * progress / max, false, ringPaint);
        canvas.restore();
        CharSequence text = getProgressText();
        if (text != null) {
            float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text.toString(), oval.centerX(), y, textPaint);
        }
    }
}

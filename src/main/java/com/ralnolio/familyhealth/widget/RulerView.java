/*
 * Horizontal ruler whose state is offset, the distance in pixels from minValue to the centre
 * pointer. value is derived from offset by rounding to the nearest tick in updateValue, which also
 * clamps offset to the range. Dragging changes offset directly. On release the ruler either flings
 * through the Scroller, with computeScroll copying positions into offset each frame and settling
 * at the end, or settles at once. onDraw places tick i at centerX + i * gap - offset, so the tick
 * under the pointer is the current value.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 横向刻度尺：左右拖动（可甩动）选值，中间的指针对准当前值，松手后停在最近的刻度上。
 * 每个刻度为 step，每 10 格一条长刻度并标出数值。
 */
public class RulerView extends View {

    /**
     * 值变化（拖动中及停下时）
     */
    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    /**
     * Every tenth tick, counted from minValue, is long and labelled.
     */
    private static final int LONG_LINE_EVERY = 10;

    private float minValue = 0;
    private float maxValue = 100;
    private float step = 1;
    /**
     * Last reported value; it is always a tick value within [minValue, maxValue].
     */
    private float value = 0;

    /**
     * 相邻刻度的间距（像素）
     */
    private final float gap;
    /**
     * 当前值相对最小值的偏移（像素）
     */
    private float offset;
    /**
     * X of the previous touch event; each move adds the difference to offset.
     */
    private float lastX;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Ticks are 8dp apart.
        gap = 8 * density;
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(1 * density);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(0xFFFF5862);
        indicatorPaint.setStrokeWidth(2 * density);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @param init 初始值
     * @param min  最小值
     * @param max  最大值
     * @param step 每格的值
     */
    public void setValue(float init, float min, float max, float step) {
        this.minValue = min;
        // A max below min collapses the range to the single value min.
        this.maxValue = Math.max(min, max);
        // A non-positive step is replaced by 1, which keeps the divisions in valueToOffset and
        // onDraw valid.
        this.step = step > 0 ? step : 1;
        // Stops any running fling so it cannot overwrite the new offset.
        scroller.forceFinished(true);
        offset = valueToOffset(clamp(init));
        // Forced so the listener hears the initial value even if it matches the previous one.
        updateValue(true);
        invalidate();
    }

    public float getValue() {
        return value;
    }

    private float clamp(float v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private float valueToOffset(float v) {
        // Example: min 30, step 0.5, gap 16px and v 32 give (2 / 0.5) * 16 = 64px.
        return (v - minValue) / step * gap;
    }

    private float maxOffset() {
        return valueToOffset(maxValue);
    }

    /**
     * 由偏移算出最近刻度的值，变化时通知
     */
    private void updateValue(boolean force) {
        // Clamping offset in place makes drags and flings stop at both ends.
        offset = Math.max(0, Math.min(maxOffset(), offset));
        // Example: offset 70 with gap 16 gives 4.375, which rounds to tick 4, so the value is 30 +
        // 4 * 0.5 = 32.
        long index = Math.round(offset / gap);
        float newValue = clamp(minValue + index * step);
        // The listener fires only when the value changes, unless forced, so during a drag it fires
        // once per tick crossed.
        if (force || newValue != value) {
            value = newValue;
            if (listener != null) {
                listener.onValueChange(value);
            }
        }
    }

    /**
     * 停到最近的刻度上
     */
    private void settle() {
        float target = Math.round(offset / gap) * gap;
        target = Math.max(0, Math.min(maxOffset(), target));
        // The cast truncates, so a distance under 1px snaps without animating.
        if ((int) (target - offset) != 0) {
            scroller.startScroll((int) offset, 0, (int) (target - offset), 0, 200);
            postInvalidateOnAnimation();
        }
        // offset and value jump to the target immediately. While the scroll runs, computeScroll
        // replaces offset with the animated positions and settles again when done, landing on the
        // same tick.
        offset = target;
        updateValue(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the ruler stops any fling or settle animation in progress.
                scroller.forceFinished(true);
                lastX = event.getX();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over horizontal drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // 手指向左拖，刻度左移，值变大
                offset += lastX - x;
                lastX = x;
                updateValue(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Only a fast ACTION_UP flings; a cancel or a slow release settles right away.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because a finger moving left (negative velocity)
                    // raises offset, matching the drag direction. The bounds 0..maxOffset stop the
                    // fling at the ends.
                    scroller.fling((int) offset, 0, (int) -velocity, 0, 0, (int) maxOffset(), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            updateValue(false);
            if (scroller.isFinished()) {
                // When the fling ends, settle snaps to the nearest tick and may start a short
                // final animation.
                settle();
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 60dp unless the spec forces another size; the width comes from the
        // spec.
        int defaultHeight = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float shortLine = height * 0.25f;
        float longLine = height * 0.45f;
        // Index of the last tick; for 0..100 with step 1 this is 100, so ticks 0..100 exist.
        long total = Math.round((maxValue - minValue) / step);
        // 只画屏幕内的刻度
        long first = Math.max(0, (long) Math.floor((offset - centerX) / gap));
        // Example: offset 400, centerX 180 and gap 16 give first = floor(220 / 16) = 13 and last =
        // ceil(580 / 16) = 37.
        long last = Math.min(total, (long) Math.ceil((offset + centerX) / gap));
        for (long i = first; i <= last; i++) {
            float x = centerX + i * gap - offset;
            boolean isLong = i % LONG_LINE_EVERY == 0;
            canvas.drawLine(x, 0, x, isLong ? longLine : shortLine, linePaint);
            if (isLong) {
                float v = minValue + i * step;
                // Whole values print without a decimal (40.0 shows as "40"); others keep theirs,
                // such as 40.5.
                String label = v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
                canvas.drawText(label, x, longLine + textPaint.getTextSize() + 4, textPaint);
            }
        }
        // The pointer is fixed at the centre and drawn 4px past the long ticks.
        canvas.drawLine(centerX, 0, centerX, longLine + 4, indicatorPaint);
    }
}

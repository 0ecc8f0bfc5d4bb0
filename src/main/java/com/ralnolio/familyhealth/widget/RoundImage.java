/*
 * Clips the ImageView's normal drawing to a circle centred in the view, with a radius of half the
 * smaller side; one Path is reused across draws. Before the view has a size, it draws without
 * clipping.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（按控件宽高中较小者裁成圆）
 */
public class RoundImage extends ImageView {
    private final Path clipPath = new Path();

    public RoundImage(Context context) {
        this(context, null);
    }

    public RoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // Example: a 200x100 view gives centre (100, 50) and radius 50, so the sides of a wide
        // image are cut off.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring drops the clip so it does not affect anything drawn on this canvas afterwards.
        canvas.restoreToCount(save);
    }
}

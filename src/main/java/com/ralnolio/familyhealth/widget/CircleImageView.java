/*
 * Shows its image cropped to a circle. Each setImage* override turns the new image into a Bitmap
 * and wraps it in a clamped BitmapShader; onDraw then paints a circle filled by that shader
 * instead of ImageView's own drawing. Before each draw, the shader matrix scales the bitmap to the
 * view's shorter side and centres it.
 */
package com.ralnolio.familyhealth.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    //bitmap的描绘工具
    private Paint paint;
    /**
     * Source of the shader; null when there is no image or conversion failed, and then nothing is
     * drawn.
     */
    private Bitmap bitmap;
    private BitmapShader shader;

    //默认的bitmap config
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    //边界的宽度
    private static final int borderWidth = 2;

    public CircleImageView(Context context) {
        super(context);
        initShader();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so ImageView's scaleType and image matrix have no effect
        // here.
        if (bitmap == null || shader == null) return;
        if (bitmap.getHeight() == 0 || bitmap.getWidth() == 0) return;

        updateShaderMatrix();
        paint.setShader(shader);

        //绘制头部图标
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth() / 2f, getHeight() / 2f), paint);
    }

    private void initShader() {
        // Runs after every image change and replaces shader and paint; with no bitmap it keeps the
        // old ones, but onDraw then returns early.
        if (bitmap == null) return;

        // CLAMP repeats edge pixels, so parts of the circle the scaled bitmap does not reach take
        // the edge colour.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        initShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        initShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        initShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = (uri != null) ? drawableToBitmap(getDrawable()) : null;
        initShader();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        try {
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so it is drawn into a 2×2 bitmap that the
                // shader then stretches.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                // Other drawables use their intrinsic size; a size of 0 or less makes createBitmap
                // throw, which the catch below turns into null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return null;
    }

    private void updateShaderMatrix() {
        if (bitmap == null) return;

        // Holds the view's shorter side, which is the diameter of the circle drawn in onDraw.
        int radius = Math.min(getWidth(), getHeight());
        if (radius == 0) return;

        // Example: a 200×300 view with a 100×100 bitmap gives scale 2 and offset (0, 50), so the
        // 200×200 image sits centred under the circle of radius 100 at (100, 150). When bitmap and
        // view are the same square size, the new shader's identity matrix is kept.
        if (radius != bitmap.getWidth() || radius != bitmap.getHeight() || getWidth() != getHeight()) {
            Matrix shaderMatrix = new Matrix();
            float scale = (float) radius / bitmap.getWidth();
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate((getWidth() - radius) / 2f, (getHeight() - radius) / 2f);
            shader.setLocalMatrix(shaderMatrix);
        }
    }
}

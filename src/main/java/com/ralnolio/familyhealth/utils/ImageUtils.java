/*
 * Loads network images into views through Glide, optionally with rounded corners, and sets sized
 * compound drawables on TextViews. The overloads without a context take it from the view. The
 * rounded-corner loaders convert the dp radius to pixels through DensityUtils before building the
 * transform.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Glide 图片加载
 */
public class ImageUtils {

    public static void loadImage(Context context, ImageView imageView, String url) {
        // Glide.with ties the request to the given context's lifecycle, so the load stops when
        // that page is destroyed.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView.getContext(), imageView, url);
    }

    /**
     * @param radius 圆角，dp
     */
    public static void loadImage(ImageView imageView, String url, int radius) {
        Context context = imageView.getContext();
        // With radius 8 on a density-2 screen, the corners are 16 pixels.
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(context, radius))))
                .into(imageView);
    }

    public static void loadRoundImage(ImageView imageView, String url, int radius) {
        loadImage(imageView, url, radius);
    }

    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        // The decoded Bitmap goes to the target rather than to a view, so the caller decides where
        // it is shown.
        Glide.with(context).asBitmap().load(url).into(target);
    }

    /**
     * 文字左侧的图标，宽高为像素
     */
    public static void setTextDrawable(TextView textView, int drawableRes, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), drawableRes);
        if (drawable != null) {
            // setCompoundDrawables uses the bounds exactly as set, so they must be set here. A
            // missing resource leaves the slot empty, and the right slot is cleared too.
            drawable.setBounds(0, 0, width, height);
        }
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 文字右侧的图标，宽高为像素
     */
    public static void setRightDrawable(TextView textView, int drawableRes, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), drawableRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        // All four slots are replaced, so any icon set earlier on the left is removed.
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}

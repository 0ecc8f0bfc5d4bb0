/*
 * Displays a price string as text whose currency sign and fractional part are drawn at 70% of the
 * normal size.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

/**
 * 价格显示：“￥”与小数部分用小字，整数部分用大字，例如 ￥12.50
 */
public class PriceView extends AppCompatTextView {

    public PriceView(Context context) {
        super(context);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param price 已格式化的价格，例如 "12.50"
     */
    public void setData(String price) {
        // The sign sits at index 0, so the span over 0 to 1 shrinks only the sign.
        SpannableStringBuilder builder = new SpannableStringBuilder("￥" + price);
        builder.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The dot is searched in the full text including the sign, so dot > 0 holds for any price
        // that contains a dot. For 12.50 the text is ￥12.50, dot is 3, and .50 from 3 to 6 is
        // shrunk. A price without a dot, such as 12, keeps the whole number large.
        int dot = builder.toString().indexOf(".");
        if (dot > 0) {
            builder.setSpan(new RelativeSizeSpan(0.7f), dot, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }
}

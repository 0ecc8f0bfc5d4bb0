/*
 * Binds one HomeSchemeBean into child views that the view's layout must already contain (ivMain,
 * tvTitle, tvDesc) and makes the whole view open the bean's H5 page, titled with the scheme name;
 * a null bean hides the view.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.HomeSchemeBean;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;

/**
 * 首页为用户推荐的定制方案，点击打开方案页；没有推荐时隐藏
 */
public class HomeSchemeView extends LinearLayout {

    public HomeSchemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Safe to call repeatedly: each call replaces the click listener, so a click always opens the
     * most recently bound bean.
     */
    public void setData(final HomeSchemeBean bean) {
        if (bean == null) {
            setVisibility(GONE);
            return;
        }
        // Needed because an earlier null bean may have set GONE.
        setVisibility(VISIBLE);
        ImageUtils.loadImage(getContext(), (ImageView) findViewById(R.id.ivMain), bean.getScheImg());
        ((TextView) findViewById(R.id.tvTitle)).setText(bean.getScheName());
        ((TextView) findViewById(R.id.tvDesc)).setText(bean.getScheInfo());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWebViewActivity.start(getContext(), bean.getH5Url(), bean.getScheName());
            }
        });
    }
}

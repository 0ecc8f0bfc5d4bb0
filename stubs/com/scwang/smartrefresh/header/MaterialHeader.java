// Stand-in for the SmartRefreshLayout (v1) library: a material-style spinner header.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class MaterialHeader extends FrameLayout implements RefreshHeader {
    private final ProgressBar progressBar;
    private int[] colors;
    private int refreshCount;

    public MaterialHeader(Context context) {
        super(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        int padding = size / 3;
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** Color scheme of the spinner; each refresh uses the next color. */
    public MaterialHeader setColorSchemeColors(int[] colors) {
        this.colors = colors;
        applyColor();
        return this;
    }

    private void applyColor() {
        if (colors != null && colors.length > 0) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors[refreshCount % colors.length]));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshStateChanged(boolean refreshing) {
        if (!refreshing) {
            // Colors advance once per finished refresh here; the library's MaterialHeader instead
            // cycles through the scheme while its spinner turns, as SwipeRefreshLayout does.
            refreshCount++;
            applyColor();
        }
    }
}

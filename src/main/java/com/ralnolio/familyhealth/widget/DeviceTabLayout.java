/*
 * A horizontally scrolling strip of text tabs. addTab adds one label per title to an inner
 * horizontal LinearLayout. A tap on a tab records that tab's child index, restyles the strip so
 * only that tab looks selected, and then notifies the listener. The first tab added is highlighted
 * automatically. setSelect only changes the highlighting, and setCurrentPosition only changes the
 * stored index.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

import java.util.ArrayList;

/**
 * @Description: set tab事件
 */
public class DeviceTabLayout extends HorizontalScrollView {
    /**
     * Optional; while it is null, a tap only updates the position and the highlighting.
     */
    private onTabSelectListener tabSelectListener;

    /**
     * Created only in onFinishInflate, so it stays null when this view is built in code instead of
     * inflated from a layout, and every tab method depends on it.
     */
    LinearLayout tabContainer;

    private ArrayList<String> tabTitles;

    private final int selectedTextColor = com.ralnolio.familyhealth.R.color.white;
    private final int normalTextColor = com.ralnolio.familyhealth.R.color.color_666666;

    private final int selectedBackground = R.drawable.btn_click_bg;
    private final int normalBackground = R.drawable.selector_gray_f5f5f5_radius_r15;

    int currentPosition;

    public DeviceTabLayout(Context context) {
        super(context);
    }

    public DeviceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(tabContainer);
    }

    /**
     * 向该控件中添加tab
     *
     * @param title
     */
    public void addTab(String title) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tablayout, tabContainer, false);
        ViewHolder holder = new ViewHolder();
        holder.label = (TextView) convertView;
        holder.label.setText(title);
        convertView.setTag(holder);
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read when the click happens, so the third tab added reports 2.
                currentPosition = tabContainer.indexOfChild(v);
                highlightTab(v);
                if (getOnTabSelectListener() != null) {
                    getOnTabSelectListener().onTabSelected(currentPosition);
                }
            }
        });
        tabContainer.addView(convertView);
        // A new strip therefore shows its first tab as selected before any tap.
        if (tabContainer.getChildCount() == 1) {
            highlightTab(convertView);
        }
    }

    /**
     * 移除所有tab
     */
    public void removeAllTabs() {
        tabContainer.removeAllViews();
    }

    /**
     * 关于tab的选择
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private void highlightTab(View selectedView) {

        // Every tab is reset to the normal style first; the cast works because addTab tags each
        // child with a ViewHolder.
        for (int index = 0; index < tabContainer.getChildCount(); ++index) {
            ViewHolder selectedHolder = (ViewHolder) tabContainer.getChildAt(index).getTag();
            selectedHolder.label.setTextColor(getResources().getColor(normalTextColor));
            selectedHolder.label.setBackgroundResource(normalBackground);
        }

        // A null view, as from setSelect with a negative index, leaves all tabs in the normal
        // style.
        if (selectedView != null) {
            ViewHolder selectedHolder = (ViewHolder) selectedView.getTag();
            selectedHolder.label.setTextColor(getResources().getColor(selectedTextColor));
            selectedHolder.label.setBackgroundResource(selectedBackground);
        }

    }

    public interface onTabSelectListener {
        public abstract void onTabSelected(int position);
    }

    private class ViewHolder {
        public TextView label;
    }

    public void setSelect(int index) {
        // Indexes past the end fall back to 0; with no tabs, getChildAt(0) returns null and
        // nothing gets highlighted.
        if (index >= tabContainer.getChildCount()) {
            index = 0;
        }
        View tabView = tabContainer.getChildAt(index);

        highlightTab(tabView);
    }

    public onTabSelectListener getOnTabSelectListener() {
        return tabSelectListener;
    }

    public void setOnTabSelectListener(onTabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }
}

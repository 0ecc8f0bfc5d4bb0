/*
 * Builds a bar chart inside an inflated ConstraintLayout that holds three containers: line rows
 * carrying the y labels, bars, and two labels under each bar. setChartData defers the work with
 * post; then setAxleXData sizes one bar per x entry against the line container's height and
 * maxValue, and setAxleYData fills one line row per y entry. Inflated rows are kept in lineViews,
 * valueViews and labelViews and are reused by index on later calls, so the layout resource setters
 * only affect rows inflated after they are called.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends ConstraintLayout {

    private int lineLayoutRes = R.layout.item_chart_line;
    private int valueLayoutRes = R.layout.item_chart_value;
    private int valueLabelLayoutRes = R.layout.item_chart_value_label;

    private ViewGroup lineContainer, valueContainer, labelContainer;
    /**
     * valueViews.get(i) and labelViews.get(i) belong to the same x entry; the two are only ever
     * added together.
     */
    private List<ViewGroup> lineViews = new ArrayList<>();
    private List<ViewGroup> valueViews = new ArrayList<>();
    private List<ViewGroup> labelViews = new ArrayList<>();

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All three ids must exist in the inflated layout; the axis methods use these containers
        // without null checks.
        lineContainer = findViewById(R.id.vgLine);
        valueContainer = findViewById(R.id.vgChartValue);
        labelContainer = findViewById(R.id.vgChartLabel);
    }

    public void setChartData(final ChartBean bean) {
        if (bean == null) return;
        // Deferred so that lineContainer.getHeight() is read when the runnable runs on the UI
        // thread rather than at call time, when the view may not be measured yet; the bean is read
        // only then.
        post(new Runnable() {
            @Override
            public void run() {
                setAxleXData(bean);
                setAxleYData(bean);
            }
        });
    }

    private void setAxleXData(ChartBean bean) {
        if (bean.xAxis != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Full bar height in pixels; every bar is scaled against it.
            int maxHeight = lineContainer.getHeight();
            for (int i = 0; i < bean.xAxis.size(); i++) {
                AxleBean data = bean.xAxis.get(i);
                ViewGroup lineItem, labelItem;
                // Existing rows are reused by index and new rows are added for entries beyond
                // them; surplus rows keep their old content.
                if (valueViews.size() <= i) {
                    lineItem = (ViewGroup) inflater.inflate(valueLayoutRes, valueContainer, false);
                    labelItem = (ViewGroup) inflater.inflate(valueLabelLayoutRes, labelContainer, false);
                    valueContainer.addView(lineItem);
                    labelContainer.addView(labelItem);
                    valueViews.add(lineItem);
                    labelViews.add(labelItem);
                } else {
                    lineItem = valueViews.get(i);
                    labelItem = labelViews.get(i);
                }
                View ivValue = lineItem.findViewById(R.id.ivValue);
                TextView tvLabel1 = labelItem.findViewById(R.id.tvLabel1);
                TextView tvLabel2 = labelItem.findViewById(R.id.tvLabel2);

                // Clamps in place, so the caller's bean is changed.
                if (data.value > bean.maxValue) {
                    data.value = bean.maxValue;
                }
                // Example: maxValue 200, value 50 and a 400 px container give 0.25 × 400 = 100 px.
                // A value of 0 or less, or maxValue 0 (the value is clamped to 0, and 0/0 is NaN,
                // which casts to 0), gives a height of 0 or less.
                int height = (int) (((float) data.value / bean.maxValue) * maxHeight);
                if (height > 0) {
                    ConstraintLayout.LayoutParams layoutParams = (LayoutParams) ivValue.getLayoutParams();
                    // A full-height bar is drawn one pixel shorter than the container.
                    layoutParams.height = height == maxHeight ? height - 1 : height;
                    ivValue.setLayoutParams(layoutParams);
                    ivValue.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the bar's space, so the columns stay aligned.
                    ivValue.setVisibility(View.INVISIBLE);
                }
                if (data.highlighted) {
                    ivValue.setBackgroundResource(R.drawable.bg_green_00cec4_00bbaa_radius_top_r3);
                } else {
                    ivValue.setBackgroundResource(R.drawable.bg_green_7fddd4_radius_top_r3);
                }
                tvLabel1.setText(data.label1);
                tvLabel2.setText(data.label2);
            }
        }
    }

    private void setAxleYData(ChartBean bean) {
        if (bean.yAxis != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < bean.yAxis.size(); i++) {
                AxleBean data = bean.yAxis.get(i);
                ViewGroup lineItem;
                // Same reuse scheme as the x axis, with a single list of views.
                if (lineViews.size() <= i) {
                    lineItem = (ViewGroup) inflater.inflate(lineLayoutRes, lineContainer, false);
                    lineContainer.addView(lineItem);
                    lineViews.add(lineItem);
                } else {
                    lineItem = lineViews.get(i);
                }
                TextView tvNum = lineItem.findViewById(R.id.tvNum);
                // Only label1 is shown; value, label2 and highlighted are not read for y entries.
                tvNum.setText(data.label1);
            }
        }
    }

    public int getLayoutLineRes() {
        return lineLayoutRes;
    }

    public int getLayoutValueRes() {
        return valueLayoutRes;
    }

    public int getLayoutLabelRes() {
        return valueLabelLayoutRes;
    }

    public void setLayoutLineRes(int lineLayoutRes) {
        this.lineLayoutRes = lineLayoutRes;
    }

    public void setLayoutValueRes(int valueLayoutRes) {
        this.valueLayoutRes = valueLayoutRes;
    }

    public void setLayoutLabelRes(int valueLabelLayoutRes) {
        this.valueLabelLayoutRes = valueLabelLayoutRes;
    }

    /**
     * Input for setChartData; either list may be null, which leaves that axis as it is.
     */
    public static class ChartBean {
        public List<AxleBean> xAxis;// x轴坐标
        public List<AxleBean> yAxis;// y轴坐标
        public int maxValue;// y轴坐标最大值
    }

    public static class AxleBean {
        public int value;
        public String label1;
        public String label2;
        public boolean highlighted;
    }
}

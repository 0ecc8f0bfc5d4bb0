/*
 * Shows one user's step totals and a bar chart of their step records, with a calendar button for
 * picking another day. loadData starts two requests: one fills the walking, running and total text
 * views through showRecord, and one fills the chart through showStepChart. A click on the
 * toolbar's right view goes through onClick to SingleClickAspect, whose closure calls openCalendar
 * to open a CalendarDialog. Picking a date in that dialog stores it in selectedDate and reloads
 * both the day's record and a seven-record list starting from that date. The static join-point
 * setup must run before any click, which the static block makes sure of.
 */
package com.ralnolio.familyhealth.ui.home;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.StepRecordBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.TimeUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.CalendarView;
import com.ralnolio.familyhealth.widget.ChartView;
import com.ralnolio.familyhealth.widget.dialog.CalendarDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class BraceletStepNumActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Package-private so DateSelectListener can write the chosen date into it.
     */
    TextView todayText;

    private TextView stepNumText;
    private TextView kmText;
    private TextView kcalText;
    private TextView itemStepNumText;
    private TextView itemKmText;
    private TextView itemKcalText;
    private TextView runNumText;
    private TextView runKmText;
    private TextView runKcalText;
    private TextView chartTitleText;
    private ViewGroup chartContainer;

    /**
     * Read from the "user_id" intent extra in initViews, with 0 when the extra is absent, and sent
     * with every request.
     */
    int userId;
    private ChartView chartView;
    /**
     * Stays 0 until a date is picked; openCalendar only presets the dialog when this is above 0.
     */
    long selectedDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_step_num;
    }

    @Override
    protected void loadData() {
        // Only the by-date request calls hideLoading; the recent-list callback never touches the
        // loading state or shows errors.
        showLoading();
        loadRecordForUser(userId);

        loadRecentRecords(userId);
    }

    protected void onReload() {

    }

    @Override
    protected void initViews() {
        // Must run before loadData, which reads userId.
        userId = getIntent().getExtras().getInt("user_id", 0);

        setupToolbar("", getString(R.string.step_number), "", true);

        todayText = findViewById(R.id.tvToday);
        stepNumText = findViewById(R.id.tvStepNum);
        kmText = findViewById(R.id.tvKm);
        kcalText = findViewById(R.id.tvKcal);
        itemStepNumText = findViewById(R.id.tvItemStepNum);
        itemKmText = findViewById(R.id.tvItemKm);
        itemKcalText = findViewById(R.id.tvItemKcal);
        runNumText = findViewById(R.id.tvRunNum);
        runKmText = findViewById(R.id.tvRunKm);
        runKcalText = findViewById(R.id.tvRunKcal);
        chartTitleText = findViewById(R.id.tvChartTitle);
        chartContainer = findViewById(R.id.vgStepChart);

        int skinDrawableId = R.drawable.ic_calendar;

        int size18 = DensityUtils.dp2px(this, 18f);
        // rightContentView comes from BaseActivity's toolbar; it gets an 18dp calendar icon and
        // becomes the only view wired to onClick here.
        ImageUtils.setTextDrawable(rightContentView, skinDrawableId, size18, size18);

        rightContentView.setOnClickListener(this);

        chartView = findViewById(R.id.chartView);
    }

    private void showStepChart(List<StepRecordBean> beans) {
        // The chart area is shown only for a non-empty list, but an empty list still falls through
        // and sets chart data with no bars.
        if (beans != null && !beans.isEmpty()) {
            chartContainer.setVisibility(View.VISIBLE);
        } else {
            chartContainer.setVisibility(View.GONE);
        }

        // nothing to draw without data
        if (beans == null) {
            return;
        }

        ChartView.ChartBean bean = new ChartView.ChartBean();
        // Fixed scale ceiling of 18000 steps, no matter what values arrive.
        bean.maxValue = 18000;
        List<ChartView.AxleBean> values = new ArrayList<>();
        List<ChartView.AxleBean> labels = new ArrayList<>();
        bean.xAxis = values;
        bean.yAxis = labels;

        for (int i = 0; i < beans.size(); i++) {
            StepRecordBean recordBean = beans.get(i);
            ChartView.AxleBean valueBean = new ChartView.AxleBean();
            valueBean.value = recordBean.getStep();
            Date date = parseRecordDate(recordBean.getRecordDate());
            valueBean.label1 = formatMonthDay(date);
            // The bar for the current day is flagged so the chart can mark it.
            if (TimeUtils.isToday(date)) {
                valueBean.highlighted = true;
            }
            values.add(valueBean);
        }

        // Builds six y labels from top to bottom: 15k, 12k, 9k, 6k, 3k and then a bare "0" for i =
        // 0.
        for (int i = 5; i >= 0; i--) {
            ChartView.AxleBean labelBean = new ChartView.AxleBean();
            if (i != 0)
                labelBean.label1 = (i * 3) + "k";
            else
                labelBean.label1 = (i * 3) + "";
            labels.add(labelBean);
        }

        chartView.setChartData(bean);
    }

    public void loadRecordForUser(int userId) {
        // Passes an empty date string instead of a specific date.
        loadRecordByDate(userId, "");
    }

    public void loadRecordByDate(int userId, String date) {
        InterfaceAPI.getInstance().getStepRecord(userId, date, new ReqCallBack() {

            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                // Hides loading before parsing, so the spinner goes away even if showRecord then
                // fails.
                StepRecordBean bean = result.getData(new TypeToken<StepRecordBean>(){});

                showRecord(bean);
            }

            @Override
            public void onReqFailed(JsonResponse result, String errMsg) {
                hideLoading();
                ToastUtils.show(errMsg);
            }
        });
    }

    public void loadRecentRecords(int userId) {
        // Sends 0 and an empty start date; a failure is ignored, so the chart area keeps its
        // current state.
        InterfaceAPI.getInstance().getStepRecordList(0, userId, "", new ReqCallBack() {

            @Override
            public void onReqSuccess(JsonResponse result) {
                List<StepRecordBean> beans = result.getData(new TypeToken<List<StepRecordBean>>(){});
                showStepChart(beans);
            }

            @Override
            public void onReqFailed(JsonResponse result, String errMsg) {
            }
        });
    }

    public void loadWeekRecords(int userId, String startDate) {
        // Asks for 7 records from startDate; both outcomes hide the loading shown by
        // DateSelectListener.
        InterfaceAPI.getInstance().getStepRecordList(7, userId, startDate, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                List<StepRecordBean> beans = result.getData(new TypeToken<List<StepRecordBean>>(){});
                showStepChart(beans);
            }

            @Override
            public void onReqFailed(JsonResponse result, String errMsg) {
                hideLoading();
                ToastUtils.show(errMsg);
            }
        });
    }

    /**
     * Returns null when the text does not match yyyyMMdd; the parse error is only printed.
     */
    private Date parseRecordDate(String recordDate) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            date = formatter.parse(recordDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    private String formatMonthDay(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");

        return formatter.format(date);
    }

    private void showRecord(StepRecordBean bean) {
        // The top row shows the full totals straight from the server strings, and the item row
        // shows walking only, which is the total less the running part.
        String stepNumStr = formatStepCount(bean.getStep()) + getString(R.string.step);
        String kmStr = formatValue(bean.getStepKm()) + getString(R.string.km_text);
        String kcalStr = formatValue(bean.getStepOutCalory()) + getString(R.string.kcal);

        // A negative difference, such as 100 steps less 150 run, prints as "0 " because
        // formatStepCount clamps anything not above zero.
        String itemStepNumStr = formatStepCount(bean.getStep() - bean.getRun()) + getString(R.string.step);
        // Both values keep their fractions, so 3.70 less 1.20 shows as "2.50 ".
        String itemKmStr = formatKm(bean.getStepKmValue() - bean.getRunDistanceValue()) + getString(R.string.km_text);
        String itemKcalStr = formatStepCount(bean.getStepOutCaloryInteger() - bean.getRunOutCaloryInteger()) + getString(R.string.kcal);


        // Each span covers the last two characters of the string, so only those are shrunk and
        // greyed. The strings are always at least "0 " plus the unit, so the span indices stay
        // inside the text.
        setHighlightText(stepNumText, stepNumStr, 0.2f, stepNumStr.length() - 2, stepNumStr.length());
        setHighlightText(kmText, kmStr, 0.5f, kmStr.length() - 2, kmStr.length());
        setHighlightText(kcalText, kcalStr, 0.5f, kcalStr.length() - 2, kcalStr.length());

        setHighlightText(itemStepNumText, itemStepNumStr, 0.7f, itemStepNumStr.length() - 2, itemStepNumStr.length());
        setHighlightText(itemKmText, itemKmStr, 0.7f, itemKmStr.length() - 2, itemKmStr.length());
        setHighlightText(itemKcalText, itemKcalStr, 0.7f, itemKcalStr.length() - 2, itemKcalStr.length());


        String runNumStr = formatStepCount(bean.getRun()) + getString(R.string.step);
        String runKmStr = formatValue(bean.getRunDistance()) + getString(R.string.km_text);
        String runKcalStr = formatValue(bean.getRunOutCalory()) + getString(R.string.kcal);

        setHighlightText(runNumText, runNumStr, 0.7f, runNumStr.length() - 2, runNumStr.length());
        setHighlightText(runKmText, runKmStr, 0.7f, runKmStr.length() - 2, runKmStr.length());
        setHighlightText(runKcalText, runKcalStr, 0.7f, runKcalStr.length() - 2, runKcalStr.length());
    }

    private String formatStepCount(int stepNum) {
        // Zero and negatives both give "0 "; for example, 4200 gives "4200 ".
        String result = "0 ";

        if (stepNum > 0) {
            result = stepNum + " ";
        }

        return result;
    }

    private String formatKm(float km) {//保留两位小数
        String result = "0 ";

        // Any distance of zero or less prints as "0 " instead of "0.00 ".
        if (km > 0) {
            DecimalFormat dF = new DecimalFormat("0.00");
            dF.setRoundingMode(RoundingMode.HALF_UP);//如果下一位数<5，则直接舍弃，否则进1；
            // For example, 1.5 prints as "1.50 ".
            result = dF.format(km) + " ";
        }

        return result;
    }

    private String formatValue(String value) {
        String result = "0 ";

        // Only the exact text "0" is replaced; "0.0" passes through as "0.0 ". Every result ends
        // with a space before the unit is appended.
        if (!"0".equals(value)) {
            result = value + " ";
        }

        return result;
    }

    private void setHighlightText(TextView text, String oText, float scale, int beginIndex, int endIndex) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(oText);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(scale);
        // SPAN_INCLUSIVE_INCLUSIVE makes the span also cover text later inserted at either end of
        // the range.
        spannableStringBuilder.setSpan(sizeSpan, beginIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan styleSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_999999));
        spannableStringBuilder.setSpan(styleSpan, beginIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        text.setText(spannableStringBuilder);
    }

    /**
     * Describes onClick for the aspect; filled in by initJoinPoints from the static block.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * AOP拦截OnClick方法,防重复点击
     */
    @Override
    public void onClick(View v) {
        try {
            // The state array order (activity, view, join point) must match what ClickClosure.run
            // unpacks by index.
            JoinPoint joinPoint_onLeftContentClick = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspectOf1 = SingleClickAspect.aspectOf();
            Object[] state = new Object[]{this, v, joinPoint_onLeftContentClick};
            Object[] sourceArgs = state;
            SingleClickAspect singleClickAspect = aspectOf1;
            // The aspect decides whether to run the closure, so openCalendar runs only when
            // aroundClick lets it.
            singleClickAspect.aroundClick(new BraceletStepNumActivity.ClickClosure(sourceArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows whatever the aspect or closure threw, checked or not, without wrapping it.
            throw rethrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final void openCalendar(BraceletStepNumActivity activity, View v, JoinPoint joinPoint) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.tvRightContent) {
            CalendarDialog dialog = new CalendarDialog(activity);
            if (activity.selectedDate > 0) {
                dialog.setDefaultDate2(activity.selectedDate);
            }
            dialog.setOnSelectListener(new BraceletStepNumActivity.DateSelectListener(activity));
            dialog.show();
        }
    }

    private static void initJoinPoints() {
        Factory factory2 = new Factory("BraceletStepNumActivity.java", BraceletStepNumActivity.class);
        // Records the onClick signature, with one View parameter named "v" and a void return, for
        // the join point built on each click.
        onClickStaticPart = factory2.makeSJP("method-execution", factory2.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.BraceletStepNumActivity", "android.view.View", "v", "", "void"), 297);
    }

    static {
        initJoinPoints();
    }

    static class DateSelectListener implements CalendarDialog.OnSelectListener {
        final BraceletStepNumActivity activity;

        DateSelectListener(BraceletStepNumActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelect(CalendarView.DateEntity dateEntity) {
            // Kept so the next dialog opens on this date.
            this.activity.selectedDate = dateEntity.millis;
            this.activity.todayText.setText(dateEntity.date);

            // One loading indicator covers both requests below; whichever callback finishes first
            // hides it.
            this.activity.showLoading();
            this.activity.loadWeekRecords(this.activity.userId, dateEntity.date);
            //只显示选中的指定日期的记录
            this.activity.loadRecordByDate(this.activity.userId, TimeUtils.formatDate(dateEntity.millis));
        }
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // Reads the array given to the constructor rather than the args parameter.
            Object[] state = this.state;
            BraceletStepNumActivity.openCalendar((BraceletStepNumActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

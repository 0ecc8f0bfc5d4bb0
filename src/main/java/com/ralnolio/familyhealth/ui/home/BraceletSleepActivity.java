/*
 * Shows one user's sleep for a day: four durations (total, deep, light, awake), each split into
 * hours and minutes, plus a bar chart of total minutes per day. loadData fires the summary and
 * chart requests together with an empty target date. Picking a day in the toolbar calendar repeats
 * both requests for that day. selectedDate keeps the last pick so the calendar reopens on it. The
 * user id comes from the "user_id" intent extra, defaulting to 0.
 */
package com.ralnolio.familyhealth.ui.home;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.SleepRecordBean;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BraceletSleepActivity extends BaseActivity implements View.OnClickListener {

    private TextView totalTimeView;
    private TextView deepTimeView;
    private TextView lightTimeView;
    private TextView soberTimeView;
    private TextView chartTitleView;
    private ViewGroup chartContainer;
    private ChartView chartView;
    /**
     * Shows the date text of the last calendar pick.
     */
    TextView todayView;
    /**
     * Milliseconds of the last calendar pick; 0 until the user picks one.
     */
    long selectedDate;
    int userId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_sleep;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {
        loadSleepSummary(userId);
        loadSleepList(userId);
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.sleep), "", true);
        userId = getIntent().getExtras().getInt("user_id", 0);
        todayView = findViewById(R.id.tvToday);
        totalTimeView = findViewById(R.id.tvTotalTime);
        deepTimeView = findViewById(R.id.tvDeepTime);
        lightTimeView = findViewById(R.id.tvLightTime);
        soberTimeView = findViewById(R.id.tvSoberTime);
        chartTitleView = findViewById(R.id.tvChartTitle);
        chartContainer = findViewById(R.id.vgSleepChart);
        // The toolbar's right-hand view becomes the calendar button: an 18dp icon whose clicks go
        // to onClick.
        int size = DensityUtils.dp2px(this, 18);
        ImageUtils.setTextDrawable(rightContentView, R.drawable.ic_calendar, size, size);
        rightContentView.setOnClickListener(this);
        chartView = findViewById(R.id.chartView);
    }

    private void drawChart(List<SleepRecordBean> list) {
        // With no days to plot, the whole chart area is hidden rather than drawn empty.
        if (list == null || list.isEmpty()) {
            chartContainer.setVisibility(View.GONE);
            return;
        } else {
            chartContainer.setVisibility(View.VISIBLE);
        }
        ChartView.ChartBean chartBean = new ChartView.ChartBean();
        // 600 minutes is 10 hours, matching the top "10h" label built below, so bar heights line
        // up with the hour labels.
        chartBean.maxValue = 600;
        List<ChartView.AxleBean> valueAxleList = new ArrayList<>();
        List<ChartView.AxleBean> textAxleList = new ArrayList<>();
        chartBean.xAxis = valueAxleList;
        // xAxis holds one bar per day, and yAxis holds only the hour labels.
        chartBean.yAxis = textAxleList;
        for (int i = 0; i < list.size(); i++) {
            SleepRecordBean bean = list.get(i);
            ChartView.AxleBean axleBean = new ChartView.AxleBean();
            // Each bar is the day's total minutes, labelled with its month/day and weekday;
            // today's bar is highlighted.
            axleBean.value = bean.getTotalMinutes();
            Date date = parseDate(bean.getRecordDate());
            axleBean.label1 = formatDate(date);
            axleBean.label2 = TimeUtils.formatWeekDay(date);
            if (TimeUtils.isToday(date)) {
                axleBean.highlighted = true;
            }
            valueAxleList.add(axleBean);
        }
        // Counting down adds the labels top to bottom: 10h, 8h, 6h, 4h, 2h, then a bare 0.
        for (int i = 5; i >= 0; i--) {
            ChartView.AxleBean axleBean = new ChartView.AxleBean();
            if (i == 0) {
                axleBean.label1 = i * 2 + "";
            } else {
                axleBean.label1 = i * 2 + "h";
            }
            textAxleList.add(axleBean);
        }
        chartView.setChartData(chartBean);
    }

    /**
     * Parses compact eight-digit year-month-day text; on a parse failure it prints the stack trace
     * and returns null.
     */
    private Date parseDate(String recordDate) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(recordDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String formatDate(Date date) {
        return new SimpleDateFormat("MM/dd").format(date);
    }

    public void loadSleepSummary(int userId) {
        // The loading indicator is shown once here, and both the summary and list callbacks hide
        // it. It therefore disappears when the first of the two responses arrives.
        showLoading();
        requestSleepSummary(userId, "");
    }

    public void requestSleepSummary(int userId, String targetDate) {
        InterfaceAPI.getInstance().getSleepRecord(userId, targetDate, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                SleepRecordBean sleepRecordBean = response.getData(new TypeToken<SleepRecordBean>() {
                });
                showSleepStats(sleepRecordBean);
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                hideLoading();
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    public void loadSleepList(int userId) {
        requestSleepList(userId, "");
    }

    public void requestSleepList(int userId, String targetDate) {
        InterfaceAPI.getInstance().getSleepRecords(0, userId, targetDate, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                List<SleepRecordBean> list = response.getData(new TypeToken<List<SleepRecordBean>>() {
                });
                drawChart(list);
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                hideLoading();
                ToastUtils.showToast(errorMsg);
            }
        });
    }

    private void showSleepStats(SleepRecordBean sleepRecordBean) {
        // When no sleep is recorded, all four fields show zero hours and zero minutes.
        if (sleepRecordBean.getTotalMinutes() <= 0) {
            setDurationText(totalTimeView, formatValue(0), formatValue(0), 0.2f);
            setDurationText(deepTimeView, formatValue(0), formatValue(0), 0.6f);
            setDurationText(lightTimeView, formatValue(0), formatValue(0), 0.6f);
            setDurationText(soberTimeView, formatValue(0), formatValue(0), 0.6f);
        } else {
            // getHours and getMinutes split the minutes, so 450 total minutes gives "7" and "30",
            // shown as "7 " and "30 ".
            String hourTotal = getHours(sleepRecordBean.getTotalMinutes());
            String minuteTotal = getMinutes(sleepRecordBean.getTotalMinutes());
            String hourDeep = getHours(sleepRecordBean.getDeeps());
            String minuteDeep = getMinutes(sleepRecordBean.getDeeps());
            String hourLight = getHours(sleepRecordBean.getLight());
            String minuteLight = getMinutes(sleepRecordBean.getLight());
            String hourWake = getHours(sleepRecordBean.getWakeup());
            String minuteWake = getMinutes(sleepRecordBean.getWakeup());

            // The total uses a smaller 0.2 ratio for its unit text than the 0.6 used by the three
            // parts.
            setDurationText(totalTimeView, formatValueText(hourTotal), formatValueText(minuteTotal), 0.2f);
            setDurationText(deepTimeView, formatValueText(hourDeep), formatValueText(minuteDeep), 0.6f);
            setDurationText(lightTimeView, formatValueText(hourLight), formatValueText(minuteLight), 0.6f);
            setDurationText(soberTimeView, formatValueText(hourWake), formatValueText(minuteWake), 0.6f);
        }
    }

    private void setDurationText(TextView textView, String strHour, String strMinute, float minuteRatio) {
        // The hour string must end in its trailing space. The first span starts at that space
        // (index length - 1) and covers it plus the next three characters, so for "7 " it covers
        // indexes 1 to 5. The second span covers the last two characters of the text. Both shrink
        // by minuteRatio and turn grey, which relies on the format string putting the hour first.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.sleep_time_format, strHour, strMinute));
        builder.setSpan(new RelativeSizeSpan(minuteRatio), strHour.length() - 1, strHour.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(minuteRatio), builder.length() - 2, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), strHour.length() - 1, strHour.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), builder.length() - 2, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Appends the trailing space that setDurationText counts on; zero also becomes "0 ".
     */
    private String formatValue(int minute) {
        if (minute == 0) {
            return "0 ";
        }
        return minute + " ";
    }

    /**
     * String form of formatValue, with the same trailing space.
     */
    private String formatValueText(String minute) {
        if ("0".equals(minute)) {
            return "0 ";
        }
        return minute + " ";
    }

    /**
     * Whole hours by integer division, so 59 minutes gives "0".
     */
    private String getHours(int minute) {
        return (minute / 60) + "";
    }

    /**
     * Leftover minutes after whole hours, from 0 to 59 for non-negative input.
     */
    private String getMinutes(int minute) {
        return (minute % 60) + "";
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        if (v.getId() == R.id.tvRightContent) {
            CalendarDialog calendarDialog = new CalendarDialog(this);
            // Reopens on the previous pick; with none yet, the dialog keeps its own default.
            if (selectedDate > 0) {
                calendarDialog.setDefaultDate2(selectedDate);
            }
            calendarDialog.setOnSelectListener(new CalendarDialog.OnSelectListener() {
                @Override
                public void onSelect(CalendarView.DateEntity dateEntity) {
                    // The pick is stored before the requests so the next dialog opens on it.
                    selectedDate = dateEntity.millis;
                    todayView.setText(dateEntity.date);
                    showLoading();
                    // The chart request gets the dialog's date text as it is, while the summary
                    // gets the millis reformatted by formatQueryDate.
                    requestSleepList(userId, dateEntity.date);
                    requestSleepSummary(userId, TimeUtils.formatQueryDate(dateEntity.millis));
                }
            });
            calendarDialog.show();
        }
    }
}

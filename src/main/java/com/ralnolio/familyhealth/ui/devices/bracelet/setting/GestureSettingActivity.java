/*
 * Lets the user set the bracelet's raise-hand wake switch and the daily time window it applies to.
 * initViews fills the switch, the two time labels and the two Date fields from the cached
 * BraceletSettingBean, or from defaults of 07:30 to 23:30 when nothing is cached. Each change runs
 * in order: first the bracelet SDK call, then, on its finished callback, an updateBraceletSetting
 * request to the server, and only after the server succeeds is the cached bean updated and saved
 * through BraceletManager. The loading indicator shown before the SDK call is hidden by whichever
 * error or server callback ends that chain.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.view.View;
import android.view.ViewGroup;

import cn.leo.click.SingleClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ginshell.sdk.ResultCallback;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineItemLayout;
import com.ralnolio.familyhealth.widget.LineSwitchLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * 手势设置页面
 */
public class GestureSettingActivity extends BaseActivity implements View.OnClickListener, LineSwitchLayout.OnSelectChangeListener {
    private LineSwitchLayout poiseHandSwitch;
    private LineItemLayout startTimeLayout;
    private LineItemLayout endTimeLayout;
    private ViewGroup rootView;
    private TimePickerView timePicker;
    /**
     * Start and end of the window, always built on the same fixed calendar day (year 0, month 0,
     * day 0 of the deprecated Date constructor), so comparing getTime values compares only the
     * time of day.
     */
    private Date gestureStartTime;
    private Date gestureEndTime;
    /**
     * Cached setting shared with BraceletManager; null when nothing was saved yet, and then
     * created by ensureGestureSetting after a server success.
     */
    private BraceletSettingBean gestureSetting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_gesture_setting;
    }

    @Override
    protected void initViews() {
        String title = getResources().getString(R.string.gestureSetting);
        setupToolbar("", title, "", true);

        rootView = findViewById(R.id.rootView);
        poiseHandSwitch = findViewById(R.id.poiseHandWakeUp);
        startTimeLayout = findViewById(R.id.startTime);
        endTimeLayout = findViewById(R.id.endTime);

        poiseHandSwitch.setTitle(getResources().getString(R.string.poise_hand_wake_up));
        startTimeLayout.setTitle(getResources().getString(R.string.start_time));
        endTimeLayout.setTitle(getResources().getString(R.string.end_time));
        poiseHandSwitch.turnOn();
        startTimeLayout.setStatusTextColor(getResources().getColor(R.color.color_333333));
        endTimeLayout.setStatusTextColor(getResources().getColor(R.color.color_333333));

        gestureSetting = BraceletManager.getInstance().getBraceletSetting();
        if (gestureSetting != null) {
            startTimeLayout.setStatusText(gestureSetting.getGestureStart());
            endTimeLayout.setStatusText(gestureSetting.getGestureEnd());
            // A stored value of 1 means on; any other value turns the switch off.
            poiseHandSwitch.setIsOpen(gestureSetting.getFinesseBrightScreen() == 1);
            // Saved times are strings like "07:30"; parseHour and parseMinute split them on the
            // colon, so a value without a colon makes parseMinute throw.
            gestureStartTime = new Date(0, 0, 0, parseHour(gestureSetting.getGestureStart()),
                    parseMinute(gestureSetting.getGestureStart()), 0);
            gestureEndTime = new Date(0, 0, 0, parseHour(gestureSetting.getGestureEnd()),
                    parseMinute(gestureSetting.getGestureEnd()), 0);
        } else {
            // With no cached setting, the default window 07:30 to 23:30 is shown with the switch
            // on, and the Date fields are set to the same values as these labels.
            startTimeLayout.setStatusText("07:30");
            endTimeLayout.setStatusText("23:30");
            poiseHandSwitch.setIsOpen(true);
            gestureStartTime = new Date(0, 0, 0, 7, 30, 0);
            gestureEndTime = new Date(0, 0, 0, 23, 30, 0);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        poiseHandSwitch.setOnSelectChangeListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
    }

    /**
     * 展示时间选择器
     */
    private void showTimePicker(String title, int hour, int minute, OnTimeSelectListener listener) {
        // The picker opens at today's date with the given hour and minute; setType enables only
        // the hour and minute columns, so the date part is never shown.
        Calendar selectedDate = Calendar.getInstance();
        Date date = new Date();
        date.setHours(hour);
        date.setMinutes(minute);
        selectedDate.setTime(date);
        // A new picker is built on every call and replaces the previous one in timePicker;
        // setDecorView attaches it to rootView.
        timePicker = new TimePickerBuilder(this, listener)
                .setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTextColorCenter(getResources().getColor(R.color.color_00BBAA))
                .setDecorView(rootView)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setDate(selectedDate)
                .setLineSpacingMultiplier(2.3f)
                .setLabel("", "", "", "", "", "").build();
        timePicker.setTitleText(title);
        timePicker.show();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTime:
                // The picker opens at the current start time; a chosen value is kept only if it
                // lies strictly before the current end.
                showTimePicker(getString(R.string.start_time), gestureStartTime.getHours(), gestureStartTime.getMinutes(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        Date startTime = normalizeTime(date);
                        // Example with an end of 23:30: picking 23:30 or later is rejected with a
                        // toast and nothing changes, while picking 23:29 passes.
                        if (startTime.getTime() >= gestureEndTime.getTime()) {
                            ToastUtils.show(getString(R.string.bracelet_setting_end_time_tips));
                            return;
                        }
                        // The field and the label change before the bracelet replies; onError in
                        // updateRaiseToWakeTime only shows a toast and leaves them as chosen.
                        gestureStartTime = startTime;
                        String text = AppUtils.formatHourMinute(startTime);
                        startTimeLayout.setStatusText(text);
                        // The bracelet gets the hours and minutes parsed back from both labels, so
                        // the end value comes from the text on screen rather than from
                        // gestureEndTime.
                        updateRaiseToWakeTime(parseHour(text),
                                parseMinute(text), parseHour(endTimeLayout.getStatusText().toString()),
                                parseMinute(endTimeLayout.getStatusText().toString()));
                    }
                });
                break;
            case R.id.endTime:
                showTimePicker(getString(R.string.end_time), gestureEndTime.getHours(), gestureEndTime.getMinutes(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        Date endTime = normalizeTime(date);
                        // Same check as for the start, from the other side: the end must be
                        // strictly after the current start, so equal times are rejected too.
                        if (endTime.getTime() <= gestureStartTime.getTime()) {
                            ToastUtils.show(getString(R.string.bracelet_setting_end_time_tips));
                            return;
                        }
                        gestureEndTime = endTime;
                        String text = AppUtils.formatHourMinute(endTime);
                        endTimeLayout.setStatusText(text);
                        updateRaiseToWakeTime(parseHour(startTimeLayout.getStatusText().toString()),
                                parseMinute(startTimeLayout.getStatusText().toString()), parseHour(text),
                                parseMinute(text));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Drops the date, seconds and milliseconds of a picker result and keeps only the hour and
     * minute on the same fixed day as the fields, so the result can be compared with
     * gestureStartTime and gestureEndTime.
     */
    private Date normalizeTime(Date date) {
        return new Date(0, 0, 0, date.getHours(), date.getMinutes(), 0);
    }

    /**
     * Creates the cached setting from the values shown on screen when none was saved yet.
     */
    private void ensureGestureSetting() {
        // Runs only when nothing was cached: the new bean takes the bracelet's MAC, the window
        // text now on screen and a switch value of 1; each caller then overwrites the field it
        // just changed.
        if (gestureSetting == null) {
            gestureSetting = new BraceletSettingBean();
            gestureSetting.setMac(BraceletManager.getInstance().getMac());
            gestureSetting.setGestureStart(startTimeLayout.getStatusText().toString());
            gestureSetting.setGestureEnd(endTimeLayout.getStatusText().toString());
            gestureSetting.setFinesseBrightScreen(1);
        }
    }

    /**
     * 更新抬手亮屏开关
     */
    private void updateRaiseToWake(boolean enable) {
        // checkConnected gates the whole chain; when it returns false, no SDK call is made and no
        // loading is shown.
        if (BraceletManager.getInstance().checkConnected(this)) {
            showLoading();
            BraceletManager.getSdk().setRaiseToWake(enable, new ResultCallback() {
                @Override
                public void finished() {
                    saveFinesseBrightScreen(enable);
                }

                @Override
                public void onError(Throwable throwable) {
                    hideLoading();
                    // On SDK failure the switch goes back to the position it had before the
                    // toggle.
                    poiseHandSwitch.setIsOpen(!enable);
                    ToastUtils.show(getString(R.string.setting_up_fail));
                }
            });
        }
    }

    /**
     * 更新抬手亮屏时间段
     */
    private void updateRaiseToWakeTime(final int startHour, final int startMinute, final int endHour, final int endMinute) {
        // Same gate and chain as updateRaiseToWake, but a failure only shows a toast; the labels
        // and the Date fields are not reset.
        if (BraceletManager.getInstance().checkConnected(this)) {
            showLoading();
            BraceletManager.getSdk().setRaiseToWakeTime(startHour, startMinute, endHour, endMinute, new ResultCallback() {
                @Override
                public void finished() {
                    saveGestureTime(startHour, startMinute, endHour, endMinute);
                }

                @Override
                public void onError(Throwable throwable) {
                    hideLoading();
                    ToastUtils.show(getString(R.string.setting_up_fail));
                }
            });
        }
    }

    /**
     * 保存手势设置
     */
    private void saveFinesseBrightScreen(final boolean enable) {
        // The request bean sets only the MAC and the flag, 1 for on and 0 for off.
        final BraceletSettingBean setting = new BraceletSettingBean();
        setting.setMac(BraceletManager.getInstance().getMac());
        setting.setFinesseBrightScreen(enable ? 1 : 0);
        InterfaceAPI.getInstance()
                .updateBraceletSetting(
                        setting,
                        new ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(JsonResponse jsonResponse) {
                                hideLoading();
                                // The cached bean changes only after the server accepts the value,
                                // and is then persisted through BraceletManager.
                                ensureGestureSetting();
                                gestureSetting.setFinesseBrightScreen(enable ? 1 : 0);
                                BraceletManager.getInstance().saveBraceletSetting(gestureSetting);
                                ToastUtils.show(getString(R.string.setting_up_success));
                            }

                            @Override
                            public void onReqFailed(JsonResponse jsonResponse, String errStr) {
                                hideLoading();
                                // The switch is reverted here too, while the bracelet keeps the
                                // value that setRaiseToWake already wrote.
                                poiseHandSwitch.setIsOpen(!enable);
                                ToastUtils.show(getString(R.string.setting_up_fail));
                            }
                        }
                );
    }

    /**
     * 保存手势时间
     */
    private void saveGestureTime(final int startHour, final int startMinute, final int endHour, final int endMinute) {
        final BraceletSettingBean setting = new BraceletSettingBean();
        setting.setMac(BraceletManager.getInstance().getMac());
        // Minutes are padded to two digits but hours are not: 7 and 5 give "7:05", and 23 and 30
        // give "23:30"; parseHour reads both "7" and "07".
        String startMinuteStr = startMinute < 10 ? "0" + startMinute : startMinute + "";
        String endMinuteStr = endMinute < 10 ? "0" + endMinute : endMinute + "";
        setting.setGestureStart(startHour + ":" + startMinuteStr);
        setting.setGestureEnd(endHour + ":" + endMinuteStr);
        InterfaceAPI.getInstance()
                .updateBraceletSetting(
                        setting,
                        new ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(JsonResponse jsonResponse) {
                                hideLoading();
                                // ensureGestureSetting may fill a new bean from the labels; the
                                // next lines set the MAC and the window from the parameters in
                                // either case.
                                ensureGestureSetting();
                                gestureSetting.setMac(BraceletManager.getInstance().getMac());
                                gestureSetting.setGestureStart(startHour + ":" + startMinuteStr);
                                gestureSetting.setGestureEnd(endHour + ":" + endMinuteStr);
                                BraceletManager.getInstance().saveBraceletSetting(gestureSetting);
                                ToastUtils.show(getString(R.string.setting_up_success));
                            }

                            @Override
                            public void onReqFailed(JsonResponse jsonResponse, String errStr) {
                                hideLoading();
                                ToastUtils.show(getString(R.string.setting_up_fail));
                            }
                        }
                );
    }

    /**
     * Returns the part before the first colon as an int, so "07:30" gives 7; a part that is not a
     * number throws NumberFormatException.
     */
    private int parseHour(String time) {
        String[] strings = time.split(":");
        return Integer.parseInt(strings[0]);
    }

    /**
     * Returns the part after the first colon, so "07:30" gives 30; without a colon the array index
     * is out of range.
     */
    int parseMinute(String time) {
        String[] strings = time.split(":");
        return Integer.parseInt(strings[1]);
    }

    @Override
    public void onSelectChanged(View view, boolean isChecked) {
        // Only the raise-hand switch is handled, and its new state goes straight to
        // updateRaiseToWake.
        switch (view.getId()) {
            case R.id.poiseHandWakeUp:
                updateRaiseToWake(isChecked);
                break;

            default:
                break;
        }
    }
}

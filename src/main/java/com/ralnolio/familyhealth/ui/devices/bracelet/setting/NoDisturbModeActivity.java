/*
 * Lets the user view and edit the bracelet's do-not-disturb switch and its start and end times.
 * Initial values come from the cached bracelet setting, or default to on, 23:00 and 7:30 when none
 * is cached. Tapping a time row opens an hour-and-minute picker seeded from startDate or endDate,
 * and a pick updates both that Date and the row's text. Nothing is sent to the bracelet or the
 * server here. When the screen closes through finishActivity or the back key, the switch state and
 * the two row texts are placed in the result intent for the caller.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.leo.click.SingleClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineItemLayout;
import com.ralnolio.familyhealth.widget.LineSwitchLayout;

import java.util.Calendar;
import java.util.Date;

public class NoDisturbModeActivity extends BaseActivity implements View.OnClickListener, LineSwitchLayout.OnSelectChangeListener {

    private ViewGroup rootView;

    private LineSwitchLayout noDisturbSwitch;
    LineItemLayout startTimeItem, endTimeItem;
    Date startDate, endDate;
    private TimePickerView timePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_no_disturb_setting;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.no_disturb_mode), "", true);

        rootView = findViewById(R.id.rootView);
        noDisturbSwitch = findViewById(R.id.noDisturbMode);

        startTimeItem = findViewById(R.id.startTime);
        endTimeItem = findViewById(R.id.endTime);

        noDisturbSwitch.setTitle(getString(R.string.no_disturb_mode));
        startTimeItem.setTitle(getString(R.string.start_time));
        endTimeItem.setTitle(getString(R.string.end_time));

        startTimeItem.setStatusTextColor(getResources().getColor(R.color.color_333333));
        endTimeItem.setStatusTextColor(getResources().getColor(R.color.color_333333));

        BraceletSettingBean braceletSetting = BraceletManager.getInstance().getBraceletSetting();
        if (braceletSetting != null) {
            startTimeItem.setStatusText(braceletSetting.getNotAlertStart());
            endTimeItem.setStatusText(braceletSetting.getNotAlertEnd());
            noDisturbSwitch.setIsOpen(braceletSetting.getNotAlert() == 1);
            // The cached strings must be in H:mm form, because parseHour and parseMinute split on
            // the colon. Year, month and day are zeroed so only the time part matters; for
            // example, "22:15" gives hours 22 and minutes 15.
            startDate = new Date(0, 0, 0, parseHour(braceletSetting.getNotAlertStart()), parseMinute(braceletSetting.getNotAlertStart()), 0);
            endDate = new Date(0, 0, 0, parseHour(braceletSetting.getNotAlertEnd()), parseMinute(braceletSetting.getNotAlertEnd()), 0);
        } else {
            startTimeItem.setStatusText("23:00");
            endTimeItem.setStatusText("7:30");
            noDisturbSwitch.turnOn();
            startDate = new Date(0, 0, 0, 23, 0, 0);
            endDate = new Date(0, 0, 0, 7, 30, 0);
        }
    }

    @Override
    protected void initListeners() {
        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
        noDisturbSwitch.setOnSelectChangeListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Builds a new picker on each call. The initial time is today's date with the given hour and
     * minute. The type array shows only the hour and minute columns, so the user does not choose
     * the date fields of the picked Date. The picker is attached to rootView through setDecorView.
     */
    private void showTimePicker(String title, int initHour, int startMinute, OnTimeSelectListener listener) {
        Calendar calendar = Calendar.getInstance();
        Date startTime = new Date();
        startTime.setHours(initHour);
        startTime.setMinutes(startMinute);
        calendar.setTime(startTime);
        timePicker = new TimePickerBuilder(this, listener)
                .setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTextColorCenter(getResources().getColor(R.color.color_00BBAA))
                .setDecorView(rootView)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setDate(calendar)
                .setLineSpacingMultiplier(2.3f)
                .setLabel("", "", "", "", "", "")
                .build();
        timePicker.setTitleText(title);
        timePicker.show();
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTime:
                showTimePicker(getString(R.string.start_time), startDate.getHours(), startDate.getMinutes(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Only hour and minute are kept, so the next opening of this picker starts
                        // at the chosen time.
                        startDate = toTimeOnly(date);
                        // setResultData returns the row text, not the Date, to the caller, so the
                        // format chosen here is what the caller sees.
                        String startTime = AppUtils.formatTime(startDate);
                        startTimeItem.setStatusText(startTime);
                    }
                });
                break;
            case R.id.endTime:
                showTimePicker(getString(R.string.end_time), endDate.getHours(), endDate.getMinutes(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        endDate = toTimeOnly(date);
                        String endTime = AppUtils.formatTime(endDate);
                        endTimeItem.setStatusText(endTime);
                    }
                });
                break;
        }
    }

    @Override
    public void onSelectChanged(View view, boolean selected) {
        switch (view.getId()) {
            case R.id.noDisturbMode:

                break;
        }
    }

    private int parseHour(String strTime) {
        String[] array = strTime.split(":");
        return Integer.parseInt(array[0]);
    }

    /**
     * Throws when the string has no colon, because array[1] then does not exist; "7:30" yields 30.
     */
    private int parseMinute(String strTime) {
        String[] array = strTime.split(":");
        return Integer.parseInt(array[1]);
    }

    private Date toTimeOnly(Date date) {
        return new Date(0, 0, 0, date.getHours(), date.getMinutes(), 0);
    }

    /**
     * The result must be set before super finishes the activity, or the caller would not receive
     * it.
     */
    @Override
    protected void finishActivity() {
        setResultData();
        super.finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //监听到返回键按下
            setResultData();
        }
        // The result is set first so it is in place before the default back handling finishes the
        // activity.
        return super.onKeyDown(keyCode, event);
    }

    // hands the chosen switch state and times back to the caller
    private void setResultData() {
        Intent intent = new Intent();
        intent.putExtra("enable", noDisturbSwitch.isOpen());
        intent.putExtra("start_time", startTimeItem.getStatusText());
        intent.putExtra("end_time", endTimeItem.getStatusText());
        // The extras travel with RESULT_CANCELED, so a caller reading them must not filter on
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED, intent);
    }
}

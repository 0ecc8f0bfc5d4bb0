/*
 * Lets the user create or edit one bracelet alarm on a screen with an embedded time picker, rows
 * for the name and the repeat days, and a delete action in edit mode. Every tap goes through
 * onClick, which hands a closure to SingleClickAspect; the closure calls handleClick, which opens
 * a dialog or calls syncAlarm. syncAlarm first writes the alarm to the bracelet through the SDK,
 * and only when that finishes does it call saveClock or deleteClock to update the server, which
 * then closes the screen. Repeat days are held in repeatFlags as seven comma-separated 1/0 flags,
 * with Sunday first, and are converted to day indexes for the server.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ginshell.sdk.model.Bong5Alarm;
import cn.leo.click.SingleClickAspect;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ginshell.sdk.ResultCallback;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineItemLayout;
import com.ralnolio.familyhealth.widget.dialog.BottomTipsDialog;
import com.ralnolio.familyhealth.widget.dialog.ClockRepeatDialog;
import com.ralnolio.familyhealth.widget.dialog.EditTextDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class AddClockActivity extends BaseActivity implements View.OnClickListener, OnTimeSelectChangeListener {
    private static JoinPoint.StaticPart onClickStaticPart = null;
    private ViewGroup clockContainer;
    private LineItemLayout nameItem, repeatItem;
    private TextView deleteButton;
    private TimePickerView timePicker;
    /**
     * Set from the "is_edit_mode" extra. It decides whether the delete button shows, whether
     * saveClock updates or adds, and which default alarmOpen gets.
     */
    private boolean editMode;
    /**
     * The time sent to the server. It starts as today with the chosen hour and minute, and is
     * replaced by each date the picker reports.
     */
    private Date alarmTime;

    /**
     * Server id of the alarm, used only when updating or deleting.
     */
    private int alarmId;
    private boolean alarmOpen;
    /**
     * Slot on the bracelet. It is sent to the device on every sync and to the server when adding.
     */
    private int alarmIndex;

    /**
     * Seven comma-separated "1"/"0" flags with index 0 as Sunday, e.g. "0,1,1,1,1,1,0" for Monday
     * to Friday.
     */
    private String repeatFlags;
    private String clockName;
    /**
     * -1 marks a value the extras did not supply; initViews then replaces it so the default time
     * is 7:00.
     */
    private int hour = -1;
    private int minute = -1;

    static {
        // Builds the static join point part once, when the class loads, before any onClick can use
        // it.
        initJoinPoints();
    }

    /**
     * Describes onClick's signature for the aspect runtime; the values are passed through as
     * given.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AddClockActivity.java", AddClockActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.setting.AddClockActivity",
                        "android.view.View", "v", "", "void"), 159);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_add_clock;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            editMode = bundle.getBoolean("is_edit_mode", false);
            hour = bundle.getInt("hour", -1);
            minute = bundle.getInt("minutes", -1);
            repeatFlags = bundle.getString("repeat");
            clockName = bundle.getString("NAME");
            alarmId = bundle.getInt("id");
            // A missing "is_open" extra means open for a new alarm and closed for an edited one.
            alarmOpen = bundle.getBoolean("is_open", !editMode);
            alarmIndex = bundle.getInt("index");
        }
        if (TextUtils.isEmpty(clockName)) {
            clockName = getString(R.string.clock);
        }
        // Extras carry repeat days as indexes such as "1,5", while this screen keeps seven flags.
        // With no extra, every day repeats.
        if (TextUtils.isEmpty(repeatFlags)) {
            repeatFlags = "1,1,1,1,1,1,1";
        } else {
            repeatFlags = toRepeatFlags(repeatFlags);
        }
        // A missing hour or minute falls back to 7:00.
        if (hour < 0) {
            hour = 7;
        }
        if (minute < 0) {
            minute = 0;
        }
        setupToolbar("", getString(R.string.add_clock), getString(R.string.save), true);
        clockContainer = findViewById(R.id.clockContainer);
        nameItem = findViewById(R.id.clockName);
        repeatItem = findViewById(R.id.repeat);
        deleteButton = findViewById(R.id.tvDelete);

        nameItem.setTitle(getString(R.string.clock_name));
        repeatItem.setTitle(getString(R.string.repeat));

        nameItem.setStatusTextColor(getResources().getColor(R.color.color_333333));
        repeatItem.setStatusTextColor(getResources().getColor(R.color.color_333333));

        nameItem.setStatusText(clockName);
        repeatItem.setStatusText(describeRepeat(repeatFlags));

        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }
        // Only the hour and minute are replaced, so the date and seconds stay those of the current
        // moment.
        alarmTime = new Date();
        alarmTime.setHours(hour);
        alarmTime.setMinutes(minute);
        // The activity itself receives every wheel change through onTimeSelectChanged, which keeps
        // hour, minute and alarmTime in step.
        showTimePicker(hour, minute, AddClockActivity.this);
    }

    @Override
    protected void initListeners() {
        nameItem.setOnClickListener(this);
        repeatItem.setOnClickListener(this);
        // Registers the toolbar's right-hand view with the same onClick as the two rows.
        rightContentView.setOnClickListener(this);
    }

    private void showTimePicker(int hour, int minute, OnTimeSelectChangeListener timeSelectChangeListener) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        date.setHours(hour);
        date.setMinutes(minute);
        calendar.setTime(date);
        // The type array shows only the hour and minute wheels. Empty labels drop the unit text,
        // and disabling outside and back cancel keeps the picker, placed inside clockContainer,
        // from being dismissed.
        timePicker = new TimePickerBuilder(this, null).setTextColorCenter(getResources().getColor(R.color.color_00BBAA))
                .setDecorView(clockContainer)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setDate(calendar)
                .setLayoutRes(R.layout.layout_time_picker_add_clock, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                    }
                })
                .setLineSpacingMultiplier(2.3f)
                .setTimeSelectChangeListener(timeSelectChangeListener)
                .setOutSideCancelable(false)
                .setLabel("", "", "", "", "", "").build();
        timePicker.setKeyBackCancelable(false);
        timePicker.show(false);
    }

    /**
     * Target of ClickClosure; it dispatches by view id and does not use the joinPoint argument.
     * Save runs syncAlarm(false) at once, while delete first asks in a dialog and syncs only on
     * confirm.
     */
    static final void handleClick(AddClockActivity activity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.clockName:
                activity.showNameDialog();
                break;
            case R.id.repeat:
                activity.showRepeatDialog();
                break;
            case R.id.tvDelete:
                activity.showDeleteDialog();
                break;
            case R.id.tvRightContent:
                activity.syncAlarm(false);
                break;
            default:
                break;
        }
    }

    // Runs the click handler through SingleClickAspect.
    @Override
    public void onClick(View view) {
        // Any Throwable from the aspect or the handler, checked or not, is rethrown unchanged
        // through rethrow.
        try {
            // The order activity, view, joinPoint must match the casts in
            // ClickClosure.run.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, view, joinPoint};
            // The closure carries the activity, view and join point, and the aspect decides
            // whether it runs; the number given to linkClosureAndJoinPoint is passed as is.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Only the confirm button leads to syncAlarm(true); cancel leaves the alarm as it is.
     */
    private void showDeleteDialog() {
        BottomTipsDialog notifyDialog = new BottomTipsDialog(this, getString(R.string.delete_clock_dialog_title), new BottomTipsDialog.OnDialogClick() {
            @Override
            public void onConfirm() {
                syncAlarm(true);
            }

            @Override
            public void onCancel() {
            }
        });
        notifyDialog.setYesText(getString(R.string.delete));
        notifyDialog.show();
    }

    private void showRepeatDialog() {
        // The dialog receives the current flags and returns new ones in the same seven-flag form,
        // which both the field and the row text then use.
        ClockRepeatDialog frequencyDialog = new ClockRepeatDialog(this, repeatFlags, new ClockRepeatDialog.OnDialogClick() {
            @Override
            public void onConfirm(String weekFlags) {
                repeatFlags = weekFlags;
                repeatItem.setStatusText(describeRepeat(weekFlags));
            }

            @Override
            public void onCancel() {
            }
        });
        frequencyDialog.show();
    }

    private void showNameDialog() {
        String title = getString(R.string.clock);
        // Pre-fills the dialog with the current name, or with the default clock title when
        // clockName is empty.
        String defaultName = TextUtils.isEmpty(clockName) ? title : clockName;
        EditTextDialog editTextDialog = new EditTextDialog(this, getString(R.string.clock), defaultName, new EditTextDialog.OnDialogClick() {
            @Override
            public void onConfirm(String value) {
                clockName = value;
                nameItem.setStatusText(clockName);
            }

            @Override
            public void onCancel() {
            }
        });
        editTextDialog.show();
    }

    /**
     * Runs only after the bracelet accepted the alarm. Editing sends the id and the current open
     * state; adding sends open as 1 plus the bracelet slot. Both hide the loading shown in
     * syncAlarm, then close the screen on success or stay open with the error text on failure.
     */
    private void saveClock() {
        if (editMode) {
            InterfaceAPI.getInstance().updateClock(BraceletManager.getInstance().getDeviceId(), alarmId, clockName, toDayIndexes(repeatFlags), AppUtils.formatHourMinute(alarmTime), alarmOpen ? 1 : 0, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse jsonResponse) {
                    hideLoading();
                    ToastUtils.show(getString(R.string.setting_up_success));
                    setResult(RESULT_CANCELED);
                    finishActivity();
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String error) {
                    hideLoading();
                    ToastUtils.show(error);
                }
            });
        } else {
            InterfaceAPI.getInstance().addClock(BraceletManager.getInstance().getDeviceId(), clockName, toDayIndexes(repeatFlags), AppUtils.formatHourMinute(alarmTime), 1, alarmIndex, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse jsonResponse) {
                    hideLoading();
                    ToastUtils.show(getString(R.string.setting_up_success));
                    setResult(RESULT_CANCELED);
                    finishActivity();
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String error) {
                    hideLoading();
                    ToastUtils.show(error);
                }
            });
        }
    }

    // Turns "1,0,1,..." day flags into the comma-separated indexes of the set days.
    private String toDayIndexes(String repeatFlags) {
        String[] dayArry = repeatFlags.split(",");
        StringBuffer dayIndexes = new StringBuffer();
        // Example: "1,0,1,0,0,0,1" gives "0,2,6" once the trailing comma is stripped; if no flag
        // is set, no indexes are produced.
        for (int i = 0; i < dayArry.length; i++) {
            if ("1".equals(dayArry[i])) {
                dayIndexes.append(i + ",");
            }
        }
        if (dayIndexes.toString().endsWith(",")) {
            dayIndexes.replace(dayIndexes.length() - 1, dayIndexes.length(), "");
        }
        return dayIndexes.toString();
    }

    // Turns comma-separated day indexes into seven "1"/"0" flags.
    private String toRepeatFlags(String dayIndex) {
        // Example: "1,3" gives "0,1,0,1,0,0,0". Indexes outside 0 to 6 match nothing and a
        // repeated index sets the same flag again, so the result always has seven flags.
        String[] dayIndexes = dayIndex.split(",");
        StringBuffer flags = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            boolean whetherRepeat = false;
            for (String repeat : dayIndexes) {
                if (String.valueOf(i).equals(repeat)) {
                    whetherRepeat = true;
                    break;
                }
            }
            if (whetherRepeat) {
                flags.append("1,");
            } else {
                flags.append("0,");
            }
        }
        if (flags.toString().endsWith(",")) {
            flags.replace(flags.length() - 1, flags.length(), "");
        }
        return flags.toString();
    }

    /**
     * Removes the server record after the bracelet slot was closed, with the same success and
     * failure handling as saveClock.
     */
    private void deleteClock() {
        InterfaceAPI.getInstance().deleteClock(alarmId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                ToastUtils.show(getString(R.string.setting_up_success));
                setResult(RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String error) {
                hideLoading();
                ToastUtils.show(error);
            }
        });
    }

    /**
     * Sends the alarm to the bracelet first; the server call runs only in finished. A device error
     * therefore leaves the server untouched and just hides the loading with a toast.
     */
    private void syncAlarm(boolean delete) {
        showLoading();
        Bong5Alarm alarm = new Bong5Alarm();
        if (delete) {
            // Deleting writes the slot as closed rather than removing it, so the index, time and
            // repeat days are still sent.
            alarm.setOpen(false);
        } else {
            alarm.setOpen(alarmOpen);
        }
        alarm.setIndex(alarmIndex);
        alarm.setHour(hour);
        alarm.setMinute(minute);
        List<Boolean> repeatList = toBooleanList(repeatFlags);
        alarm.setRepeatList(repeatList);
        // The repeat type comes from the same list, e.g. seven true values give 2.
        alarm.setRepeatType(getRepeatType(repeatList));
        alarm.setInfo(clockName);
        // The date field gets today's day of the month.
        alarm.setDate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        BraceletManager.getSdk().setAlarms(alarm, new ResultCallback() {
            @Override
            public void finished() {
                if (delete) {
                    deleteClock();
                } else {
                    saveClock();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                hideLoading();
                ToastUtils.show("保存失败");
            }
        });
    }

    /**
     * Keeps hour and minute in step with alarmTime. The parse relies on the formatted text holding
     * hour and minute split by a colon, e.g. "07:30" gives 7 and 30.
     */
    @Override
    public void onTimeSelectChanged(Date date) {
        alarmTime = date;
        String time = AppUtils.formatHourMinute(alarmTime);
        String[] parts = time.split(":");
        hour = Integer.parseInt(parts[0]);
        minute = Integer.parseInt(parts[1]);
    }

    /**
     * Builds the row text. Each "1" adds that day's name plus a comma, with index 0 as Sunday, and
     * the last comma is removed, e.g. "0,1,0,0,0,0,1" gives Monday and Saturday joined by a comma.
     * If no item differs from "1", the single every-day string is returned instead.
     */
    public String describeRepeat(String repeatFlags) {
        StringBuffer repeat = new StringBuffer();
        boolean everyDay = true;
        String[] repeatRepeats = repeatFlags.split(",");
        for (int i = 0; i < repeatRepeats.length; i++) {
            if (!repeatRepeats[i].equals("1")) {
                everyDay = false;
            } else {
                switch (i) {
                    case 0:
                        repeat.append(getString(R.string.sunday));
                        break;
                    case 1:
                        repeat.append(getString(R.string.monday));
                        break;
                    case 2:
                        repeat.append(getString(R.string.tuesday));
                        break;
                    case 3:
                        repeat.append(getString(R.string.wednesday));
                        break;
                    case 4:
                        repeat.append(getString(R.string.thursday));
                        break;
                    case 5:
                        repeat.append(getString(R.string.friday));
                        break;
                    case 6:
                        repeat.append(getString(R.string.saturday));
                        break;
                    default:
                        break;
                }
                repeat.append(",");
            }
        }
        if (everyDay) {
            return getString(R.string.everyday);
        }
        String repeatDetail = repeat.toString();
        if (repeatDetail.endsWith(",")) {
            int index = repeatDetail.lastIndexOf(",");
            repeat.replace(index, index + 1, "");
            repeatDetail = repeat.toString();
        }
        return repeatDetail;
    }

    /**
     * Any item other than exactly "1" becomes false, e.g. "1,0,1" gives true, false, true.
     */
    private List<Boolean> toBooleanList(String repeatFlags) {
        List<Boolean> repeatList = new ArrayList<>();
        String[] repeats = repeatFlags.split(",");
        for (int i = 0; i < repeats.length; i++) {
            repeatList.add(repeats[i].equals("1") ? true : false);
        }
        return repeatList;
    }

    // 0: no day repeats, 2: every day repeats, 1: some days repeat.
    private int getRepeatType(List<Boolean> repeatFlags) {
        // An empty list leaves both flags true, so it counts as no repeat and returns 0.
        boolean everyDay = true;
        boolean noRepeat = true;
        for (Boolean isRepeat : repeatFlags) {
            if (isRepeat) {
                noRepeat = false;
            } else {
                everyDay = false;
            }
        }
        if (noRepeat) {
            return 0;
        } else if (everyDay) {
            return 2;
        }
        return 1;
    }

    /**
     * Casting to the type parameter lets a checked Throwable leave a method that declares none.
     * The RuntimeException return type only lets callers write throw rethrow(...), because the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * run ignores its argument and uses the state array filled in onClick, in the order activity,
     * view, join point.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            AddClockActivity.handleClick((AddClockActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
            return null;
        }
    }
}

/*
 * Keeps the bound bracelet's address, bound flag, settings and alarms in a private preferences
 * file, with settings and alarms also cached in memory as Gson-decoded beans. Connection and
 * device commands go through one shared BongSdk. The manager and the SDK are process singletons,
 * rebuilt when the BaseApplication instance changes. Writes to the device are queued as Command
 * steps that runAll runs one after another, each waiting for the SDK callback before the next
 * starts. The outcome of a whole batch goes to the single resultCallback set by setResultCallback.
 */
package com.ralnolio.familyhealth.utils.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ginshell.ble.BLEInitCallback;
import com.ginshell.ble.BleRssiCallback;
import com.ginshell.sdk.BongSdk;
import com.ginshell.sdk.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.BraceletAlarmBean;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.ginshell.sdk.model.Bong5Alarm;

/**
 * 手环管理：绑定的手环（地址、是否绑定、设置、闹钟，保存在本地），连接与手环 SDK
 */
public class BraceletManager {
    private static final String PREFS = "bracelet_manager";
    private static final String KEY_MAC = "mac";
    private static final String KEY_BOUND = "bound";
    private static final String KEY_SETTING = "setting";
    private static final String KEY_ALARMS = "alarms";

    private static BraceletManager instance;
    /**
     * Shared by every manager instance; getSdk recreates it when its context is no longer the
     * application context.
     */
    private static BongSdk sdk;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private BraceletSettingBean setting;
    private List<BraceletAlarmBean> alarms;
    /** 管理器自己下发命令（同步设置、闹钟）的结果回调 */
    private ResultCallback resultCallback;

    private BraceletManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_SETTING, null);
        // Missing keys leave setting and alarms null; getAlarms turns null alarms into an empty
        // list.
        if (json != null) {
            setting = gson.fromJson(json, BraceletSettingBean.class);
        }
        json = prefs.getString(KEY_ALARMS, null);
        if (json != null) {
            alarms = gson.fromJson(json, new TypeToken<List<BraceletAlarmBean>>() {
            }.getType());
        }
    }

    public static synchronized BraceletManager getInstance() {
        // 应用实例变化（如测试中重建）时重新创建
        if (instance == null || instance.context != BaseApplication.getInstance()) {
            instance = new BraceletManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * 手环 SDK
     */
    public static synchronized BongSdk getSdk() {
        if (sdk == null || sdk.getContext() != BaseApplication.getInstance().getApplicationContext()) {
            sdk = new BongSdk(BaseApplication.getInstance());
        }
        return sdk;
    }

    // ------------------------------------------------------------ 连接

    public boolean isConnected() {
        String mac = getSdk().getMac();
        // Connected means the SDK reports a link with a known address and, if a MAC is saved, the
        // same address ignoring case, so AA:BB and aa:bb match.
        return getSdk().isConnected() && mac != null && (getMac() == null || mac.equalsIgnoreCase(getMac()));
    }

    public void connect(String mac, BLEInitCallback callback) {
        getSdk().connect(mac, callback);
    }

    /**
     * 未连接时重新连接已绑定的手环
     */
    public void reconnect() {
        String mac = getMac();
        // Nothing happens unless a bound MAC exists and the SDK is neither connected nor already
        // connecting.
        if (!isBound() || mac == null || isConnected() || getSdk().isConnecting()) {
            return;
        }
        // The callbacks do nothing, so the outcome shows only in later isConnected calls.
        getSdk().connect(mac, new BLEInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public boolean onFailure(int errorCode) {
                return false;
            }
        });
    }

    public void disconnect() {
        getSdk().disconnect();
    }

    /**
     * 已连接返回 true；未连接时提示并重新连接，返回 false
     */
    public boolean checkConnected(Activity activity) {
        if (isConnected()) {
            return true;
        }
        ToastUtils.show(activity.getString(R.string.bracelet_reconnecting));
        // Returns false at once without waiting for the reconnect started here.
        reconnect();
        return false;
    }

    public void setResultCallback(ResultCallback callback) {
        // Read when a batch ends, not when it starts, so replacing it mid-batch sends the outcome
        // to the new callback.
        resultCallback = callback;
    }

    public void vibrate(ResultCallback callback) {
        getSdk().vibrate(callback);
    }

    public void readRssi(BleRssiCallback callback) {
        getSdk().readRssi(callback);
    }

    // ------------------------------------------------------------ 绑定的手环

    public String getMac() {
        return prefs.getString(KEY_MAC, null);
    }

    public void setMac(String mac) {
        prefs.edit().putString(KEY_MAC, mac).apply();
    }

    /**
     * 服务端以手环蓝牙地址标识设备
     */
    public String getDeviceId() {
        return getMac();
    }

    public boolean isBound() {
        return prefs.getBoolean(KEY_BOUND, false);
    }

    public void setBound(boolean bound) {
        prefs.edit().putBoolean(KEY_BOUND, bound).apply();
    }

    /**
     * 解绑后清除本地的手环信息并断开
     */
    public void clearDevice() {
        disconnect();
        setting = null;
        alarms = null;
        // clear wipes every key in this file, so the MAC, bound flag, settings and alarms are all
        // gone.
        prefs.edit().clear().apply();
    }

    // ------------------------------------------------------------ 设置、闹钟

    public BraceletSettingBean getBraceletSetting() {
        return setting;
    }

    public void saveBraceletSetting(BraceletSettingBean bean) {
        // Only stores the setting; applySetting is what writes it to the bracelet.
        setting = bean;
        if (bean == null) {
            prefs.edit().remove(KEY_SETTING).apply();
        } else {
            prefs.edit().putString(KEY_SETTING, gson.toJson(bean)).apply();
        }
    }

    public List<BraceletAlarmBean> getAlarms() {
        // When alarms are cached the list itself is returned, so changes to it alter the cache but
        // reach preferences only through setAlarms.
        return alarms == null ? new ArrayList<BraceletAlarmBean>() : alarms;
    }

    /**
     * 保存闹钟并写入手环
     */
    public void setAlarms(List<BraceletAlarmBean> list) {
        // A copy is kept so later changes to the caller's list do not touch the cache.
        alarms = list == null ? new ArrayList<BraceletAlarmBean>() : new ArrayList<>(list);
        prefs.edit().putString(KEY_ALARMS, gson.toJson(alarms)).apply();
        List<Command> commands = new ArrayList<>();
        for (final BraceletAlarmBean bean : alarms) {
            // All alarms are saved, but only indices 0 to 2 are sent; an alarm at index 3 stays
            // local.
            if (bean.getAlarmIndex() < 0 || bean.getAlarmIndex() > 2) {
                continue;
            }
            commands.add(new Command() {
                @Override
                public void run(ResultCallback next) {
                    getSdk().setAlarms(toAlarm(bean), next);
                }
            });
        }
        // With no alarm in range the batch is empty and resultCallback.finished is called at once.
        runAll(commands);
    }

    /**
     * 把设置写入手环（未连接时不写）
     */
    public void applySetting(final BraceletSettingBean bean) {
        // A null bean or a missing link skips the write, and resultCallback is not called.
        if (bean == null || !isConnected()) {
            return;
        }
        List<Command> commands = new ArrayList<>();
        commands.add(new Command() {
            @Override
            public void run(ResultCallback next) {
                // Bean flags use 1 for on; any other value turns the feature off.
                getSdk().setScreenContent(bean.getShowHeartRate() == 1, bean.getShowMusicControl() == 1,
                        bean.getShowPhotoControl() == 1, bean.getShowRun() == 1, next);
            }
        });
        commands.add(new Command() {
            @Override
            public void run(ResultCallback next) {
                getSdk().setRaiseToWake(bean.getFinesseBrightScreen() == 1, next);
            }
        });
        final int[] start = parseTime(bean.getGestureStart());
        final int[] end = parseTime(bean.getGestureEnd());
        // The wake time window is sent only when both times parse; for example, 8:00 and 22:30
        // give 8, 0, 22, 30.
        if (start != null && end != null) {
            commands.add(new Command() {
                @Override
                public void run(ResultCallback next) {
                    getSdk().setRaiseToWakeTime(start[0], start[1], end[0], end[1], next);
                }
            });
        }
        commands.add(new Command() {
            @Override
            public void run(ResultCallback next) {
                getSdk().setAutoMeasureHeart(bean.getAutoCheckHeart() == 1, bean.getCheckFrequency(), next);
            }
        });
        commands.add(new Command() {
            @Override
            public void run(ResultCallback next) {
                getSdk().setSitReminder(bean.getActAlert() == 1, next);
            }
        });
        // Dial styles outside 1 to 3 are not sent.
        if (bean.getDialStyle() >= 1 && bean.getDialStyle() <= 3) {
            commands.add(new Command() {
                @Override
                public void run(ResultCallback next) {
                    getSdk().setBongPlate(bean.getDialStyle(), next);
                }
            });
        }
        runAll(commands);
    }

    /**
     * One device write that must call next when the SDK reports its result, which starts the
     * following step.
     */
    private interface Command {
        void run(ResultCallback next);
    }

    /**
     * 依次执行，全部完成或出错时通知 resultCallback
     */
    private void runAll(final List<Command> commands) {
        if (commands.isEmpty()) {
            if (resultCallback != null) {
                resultCallback.finished();
            }
            return;
        }
        // remove(0) consumes the list, so it must not be reused; an error ends the batch and the
        // remaining commands never run.
        commands.remove(0).run(new ResultCallback() {
            @Override
            public void finished() {
                runAll(commands);
            }

            @Override
            public void onError(Throwable throwable) {
                if (resultCallback != null) {
                    resultCallback.onError(throwable);
                }
            }
        });
    }

    /**
     * 服务端闹钟转为手环闹钟：weekday 为重复日序号（0 周日），time 形如 "7:30"
     */
    static Bong5Alarm toAlarm(BraceletAlarmBean bean) {
        Bong5Alarm alarm = new Bong5Alarm();
        alarm.setIndex(bean.getAlarmIndex());
        alarm.setOpen(bean.getOpen() == 1);
        int[] time = parseTime(bean.getTime());
        // An unparseable time leaves hour and minute unset here.
        if (time != null) {
            alarm.setHour(time[0]);
            alarm.setMinute(time[1]);
        }
        List<Boolean> repeat = new ArrayList<>();
        int days = 0;
        // Each day 0 to 6 is on when it appears in the comma list: "1, 2,3,4,5" marks Monday to
        // Friday, so days becomes 5 and the type is REPEAT_SOME_DAYS. A day listed twice counts
        // once, and values outside 0 to 6 are ignored.
        for (int i = 0; i < 7; i++) {
            boolean on = false;
            if (bean.getWeekday() != null) {
                for (String day : bean.getWeekday().split(",")) {
                    if (String.valueOf(i).equals(day.trim())) {
                        on = true;
                    }
                }
            }
            repeat.add(on);
            if (on) {
                days++;
            }
        }
        alarm.setRepeatList(repeat);
        alarm.setRepeatType(days == 0 ? Bong5Alarm.REPEAT_NONE : days == 7 ? Bong5Alarm.REPEAT_EVERY_DAY : Bong5Alarm.REPEAT_SOME_DAYS);
        alarm.setInfo(bean.getName());
        // Stamped with today's day of month at conversion time.
        alarm.setDate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        return alarm;
    }

    /**
     * "7:30" -> {7, 30}；格式不对时为 null
     */
    static int[] parseTime(String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.split(":");
        // Values are not range-checked, so "25:99" gives {25, 99}, while "7:30:00" or "7:" split
        // into other than two parts and give null.
        if (parts.length != 2) {
            return null;
        }
        try {
            // Parts are trimmed, so " 7 : 30 " still parses; a part that is not a number gives
            // null.
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

/*
 * Stand-in for the ginshell bracelet SDK's command object (proprietary SDK, not served; the real one
 * talks to a bong 5 bracelet over BLE). This one keeps a simulated bracelet per MAC address in
 * memory: connect succeeds when Bluetooth is on and the address is valid, every command changes the
 * simulated bracelet's state and answers once on the main thread, readRssi gives a drifting signal
 * strength. Tests may read the state back through the getters.
 */
package com.ginshell.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ginshell.ble.BLEInitCallback;
import com.ginshell.ble.BleRssiCallback;
import com.ginshell.sdk.command.VersionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.ginshell.sdk.model.Bong5Alarm;

/**
 * Commands go through command(), which takes the connected bracelet at call time and, after
 * ANSWER_DELAY_MS, applies the Change only if that same bracelet is still connected, or else
 * answers onError.
 */
public class BongSdk {
    /** 蓝牙未打开 */
    public static final int ERROR_BLUETOOTH_OFF = 1;
    /** 地址无效 */
    public static final int ERROR_BAD_ADDRESS = 2;

    static final long CONNECT_DELAY_MS = 300;
    static final long ANSWER_DELAY_MS = 100;

    /** State of one simulated bracelet; kept for the process so a reconnect finds it unchanged. */
    public static class Bracelet {
        public final String mac;
        public String uiVersion = "1.0";
        public int plate = 1;
        public boolean showHeartRate = true;
        public boolean showMusic = true;
        public boolean showPhoto;
        public boolean showRun = true;
        public boolean raiseToWake = true;
        public int raiseStartHour = 7;
        public int raiseStartMinute = 30;
        public int raiseEndHour = 23;
        public int raiseEndMinute = 30;
        public boolean autoMeasureHeart = true;
        public int heartIntervalMinutes = 30;
        public boolean sitReminder;
        public int vibrations;
        public final Bong5Alarm[] alarms = new Bong5Alarm[3];
        int rssi = -65;

        Bracelet(String mac) {
            this.mac = mac;
        }
    }

    private static final Map<String, Bracelet> BRACELETS = new HashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private Bracelet bracelet;
    private String mac;
    private boolean connected;
    private boolean connecting;
    /** Bumped on disconnect, so a connect still pending then does not report success. */
    private int session;

    public BongSdk(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    /** The simulated bracelet with this address (made on first use). */
    public static synchronized Bracelet bracelet(String mac) {
        String key = mac.toUpperCase();
        Bracelet b = BRACELETS.get(key);
        if (b == null) {
            b = new Bracelet(key);
            BRACELETS.put(key, b);
        }
        return b;
    }

    // ------------------------------------------------------------ connection

    public void connect(final String address, final BLEInitCallback callback) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            fail(callback, ERROR_BAD_ADDRESS, address, false);
            return;
        }
        if (!bluetoothOn()) {
            fail(callback, ERROR_BLUETOOTH_OFF, address, false);
            return;
        }
        if (connected && address.equalsIgnoreCase(mac)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
            return;
        }
        disconnect();
        connecting = true;
        mac = address.toUpperCase();
        final int mySession = session;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mySession != session) {
                    return;
                }
                connecting = false;
                if (!bluetoothOn()) {
                    fail(callback, ERROR_BLUETOOTH_OFF, address, true);
                    return;
                }
                bracelet = bracelet(address);
                connected = true;
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, CONNECT_DELAY_MS);
    }

    private void fail(final BLEInitCallback callback, final int code, final String address, final boolean mayRetry) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // true from onFailure asks for one more try
                if (callback != null && callback.onFailure(code) && mayRetry) {
                    connect(address, new BLEInitCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();
                        }

                        @Override
                        public boolean onFailure(int errorCode) {
                            callback.onFailure(errorCode);
                            return false;
                        }
                    });
                }
            }
        });
    }

    public void disconnect() {
        session++;
        connected = false;
        connecting = false;
        bracelet = null;
    }

    public boolean isConnected() {
        if (connected && !bluetoothOn()) {
            // 蓝牙关闭后连接断开
            disconnect();
        }
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Address of the connected (or connecting) bracelet, upper case, or null. */
    public String getMac() {
        return mac;
    }

    /** The connected simulated bracelet, or null. */
    public Bracelet getBracelet() {
        return isConnected() ? bracelet : null;
    }

    private boolean bluetoothOn() {
        BluetoothAdapter adapter = null;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
        return adapter != null && adapter.isEnabled();
    }

    // ------------------------------------------------------------ commands

    /** Runs the change on the connected bracelet and answers, or answers an error when not connected. */
    private void command(final ResultCallback callback, final Change change) {
        final Bracelet target = getBracelet();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target == null || target != bracelet) {
                    if (callback != null) {
                        callback.onError(new IllegalStateException("bracelet not connected"));
                    }
                    return;
                }
                change.apply(target);
                if (callback != null) {
                    callback.finished();
                }
            }
        }, ANSWER_DELAY_MS);
    }

    private interface Change {
        void apply(Bracelet b);
    }

    public void vibrate(ResultCallback callback) {
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.vibrations++;
            }
        });
    }

    public void readRssi(final BleRssiCallback callback) {
        final Bracelet target = getBracelet();
        if (target == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target != bracelet) {
                    return;
                }
                // 信号在 -100 到 -40 之间缓慢变化
                target.rssi = Math.max(-100, Math.min(-40, target.rssi + random.nextInt(13) - 6));
                if (callback != null) {
                    callback.onRssi(target.rssi);
                }
            }
        }, ANSWER_DELAY_MS);
    }

    public void setAlarms(final Bong5Alarm alarm, ResultCallback callback) {
        if (alarm == null || alarm.getIndex() < 0 || alarm.getIndex() > 2) {
            error(callback, new IllegalArgumentException("alarm index must be 0..2"));
            return;
        }
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.alarms[alarm.getIndex()] = alarm;
            }
        });
    }

    public void setScreenContent(final boolean heartRate, final boolean music, final boolean photo, final boolean running, ResultCallback callback) {
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.showHeartRate = heartRate;
                b.showMusic = music;
                b.showPhoto = photo;
                b.showRun = running;
            }
        });
    }

    public void setRaiseToWake(final boolean enable, ResultCallback callback) {
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.raiseToWake = enable;
            }
        });
    }

    public void setRaiseToWakeTime(final int startHour, final int startMinute, final int endHour, final int endMinute, ResultCallback callback) {
        if (!validTime(startHour, startMinute) || !validTime(endHour, endMinute)) {
            error(callback, new IllegalArgumentException("bad time"));
            return;
        }
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.raiseStartHour = startHour;
                b.raiseStartMinute = startMinute;
                b.raiseEndHour = endHour;
                b.raiseEndMinute = endMinute;
            }
        });
    }

    public void setAutoMeasureHeart(final boolean enable, final int intervalMinutes, ResultCallback callback) {
        if (enable && intervalMinutes <= 0) {
            error(callback, new IllegalArgumentException("interval must be positive"));
            return;
        }
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.autoMeasureHeart = enable;
                if (intervalMinutes > 0) {
                    b.heartIntervalMinutes = intervalMinutes;
                }
            }
        });
    }

    public void setSitReminder(final boolean enable, ResultCallback callback) {
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.sitReminder = enable;
            }
        });
    }

    /** 表盘样式 1..3 */
    public void setBongPlate(final int style, ResultCallback callback) {
        if (style < 1 || style > 3) {
            error(callback, new IllegalArgumentException("plate style must be 1..3"));
            return;
        }
        command(callback, new Change() {
            @Override
            public void apply(Bracelet b) {
                b.plate = style;
            }
        });
    }

    public void read5UIVersion(final VersionCallback callback) {
        final Bracelet target = getBracelet();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (target == null || target != bracelet) {
                    callback.onError(new IllegalStateException("bracelet not connected"));
                    return;
                }
                callback.onReadVersion(target.uiVersion);
                callback.finished();
            }
        }, ANSWER_DELAY_MS);
    }

    /** Alarms currently stored on the connected bracelet (empty slots left out). */
    public List<Bong5Alarm> getAlarms() {
        List<Bong5Alarm> list = new ArrayList<>();
        Bracelet b = getBracelet();
        if (b != null) {
            for (Bong5Alarm alarm : b.alarms) {
                if (alarm != null) {
                    list.add(alarm);
                }
            }
        }
        return list;
    }

    private void error(final ResultCallback callback, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    private static boolean validTime(int hour, int minute) {
        return hour >= 0 && hour < 24 && minute >= 0 && minute < 60;
    }
}

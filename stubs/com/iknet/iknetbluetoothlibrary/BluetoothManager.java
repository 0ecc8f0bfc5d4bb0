/*
 * Stand-in for the iknet blood-pressure-meter SDK's manager (proprietary SDK, not served; its real
 * member names are unknown, so the members are named by what they do). init() asks an activity
 * caller for the location permission (request code 101) when it is missing. Scanning is real:
 * Android's BLE scan (BluetoothAdapter startLeScan, given the permission) in 5-second windows,
 * keeping devices whose name contains "BP"; each window that found any ends with
 * listener.onFoundFinish(List). A device the listener returns there is "connected" as a simulated
 * meter: it reports connected and its battery, and startMeasure() runs a measurement that reports
 * the cuff pressure while it rises and falls and then the
 * MeasurementResult that a test or the start command sets in the system property
 * iknet.measurement ("systolic/diastolic/pulse", e.g. 128/84/72); without it the meter reports a
 * measurement error. All callbacks come on the main thread.
 */
package com.iknet.iknetbluetoothlibrary;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iknet.iknetbluetoothlibrary.util.PermissionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BluetoothManager {
    static final long SCAN_WINDOW_MS = 5000;
    static final long CONNECT_DELAY_MS = 300;
    static final long PRESSURE_STEP_MS = 200;
    static final String MEASUREMENT_PROPERTY = "iknet.measurement";

    /** Measurement callbacks, named after the log tags the app prints for them. */
    public interface OnBTMeasureListener {
        /** 测量中：当前袖带压力 */
        void onRunning(String pressure);

        /** 已连接的血压计上报电量 */
        void onPower(String power);

        /** 测量结果 */
        void onMeasureResult(MeasurementResult result);

        /** 测量出错 */
        void onMeasureError();

        /** 一轮扫描结束；返回要连接的设备，null 为不连接 */
        BluetoothDevice onFoundFinish(List<BluetoothDevice> devices);

        /** 连接断开 */
        void onDisconnected(BluetoothDevice device);

        /** 连接结果 */
        void onConnected(boolean connected, BluetoothDevice device);
    }

    private static BluetoothManager instance;

    private final Context context;
    private WeakReference<Context> caller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final List<BluetoothDevice> found = new ArrayList<>();
    private BluetoothAdapter adapter;
    private OnBTMeasureListener listener;
    private boolean scanning;
    private BluetoothDevice connectedDevice;
    private boolean measuring;
    /** Bumped whenever scanning/connection/measurement stops, so pending steps of the old run end. */
    private int generation;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDevice(device);
                }
            });
        }
    };

    private BluetoothManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 取实例 */
    public static synchronized BluetoothManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new BluetoothManager(context);
        }
        instance.caller = new WeakReference<>(context);
        return instance;
    }

    /** 初始化蓝牙 */
    public void init() {
        android.bluetooth.BluetoothManager manager =
                (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        if (caller.get() instanceof Activity && !PermissionUtil.hasLocationPermission(context)) {
            ((Activity) caller.get()).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }
    }

    /** 设置测量监听并开始搜索血压计 */
    public void start(OnBTMeasureListener measureListener) {
        listener = measureListener;
        restartScan();
    }

    /** 停止搜索，断开血压计 */
    public void stop() {
        generation++;
        stopLeScan();
        measuring = false;
        BluetoothDevice device = connectedDevice;
        connectedDevice = null;
        OnBTMeasureListener l = listener;
        listener = null;
        if (device != null && l != null) {
            l.onDisconnected(device);
        }
    }

    /** 开始测量（需已连接） */
    public void startMeasure() {
        final OnBTMeasureListener l = listener;
        if (l == null) {
            return;
        }
        final int[] values = measurement();
        if (connectedDevice == null || !bluetoothOn() || values == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onMeasureError();
                }
            });
            return;
        }
        if (measuring) {
            return;
        }
        measuring = true;
        final int gen = generation;
        final int systolic = values[0];
        final int diastolic = values[1];
        final int pulse = values[2];
        final int peak = systolic + 30;
        final List<Integer> steps = new ArrayList<>();
        for (int p = 0; p < peak; p += 20) {
            steps.add(p);
        }
        for (int p = peak; p > diastolic - 20; p -= 15) {
            steps.add(p);
        }
        for (int i = 0; i <= steps.size(); i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation || listener != l) {
                        return;
                    }
                    if (connectedDevice == null || !bluetoothOn()) {
                        measuring = false;
                        l.onMeasureError();
                        return;
                    }
                    if (index < steps.size()) {
                        l.onRunning(String.valueOf(steps.get(index)));
                    } else {
                        measuring = false;
                        l.onMeasureResult(new MeasurementResult(systolic, diastolic, pulse, System.currentTimeMillis()));
                    }
                }
            }, PRESSURE_STEP_MS * (i + 1));
        }
    }

    /** 重新开始搜索 */
    public void restartScan() {
        if (adapter == null) {
            init();
        }
        if (listener == null || connectedDevice != null) {
            return;
        }
        generation++;
        stopLeScan();
        found.clear();
        if (!bluetoothOn() || !PermissionUtil.hasLocationPermission(context)) {
            return;
        }
        scanning = adapter.startLeScan(leScanCallback);
        final int gen = generation;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    finishWindow();
                }
            }
        }, SCAN_WINDOW_MS);
    }

    /** Whether a meter is connected. */
    public boolean isConnected() {
        return connectedDevice != null && bluetoothOn();
    }

    /** The set measurement: systolic, diastolic, pulse; null when none is set. */
    private static int[] measurement() {
        String[] parts = System.getProperty(MEASUREMENT_PROPERTY, "").split("/");
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void onDevice(BluetoothDevice device) {
        if (!scanning || device == null) {
            return;
        }
        String name = device.getName();
        if (name == null || !name.toUpperCase().contains("BP")) {
            return;
        }
        for (BluetoothDevice d : found) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        found.add(device);
    }

    private void finishWindow() {
        stopLeScan();
        OnBTMeasureListener l = listener;
        if (l == null) {
            return;
        }
        BluetoothDevice chosen = null;
        if (!found.isEmpty()) {
            chosen = l.onFoundFinish(new ArrayList<>(found));
        }
        if (listener != l) {
            // 回调里已停止或换了监听
            return;
        }
        if (chosen != null) {
            connect(chosen, l);
        } else {
            restartScan();
        }
    }

    private void connect(final BluetoothDevice device, final OnBTMeasureListener l) {
        generation++;
        final int gen = generation;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || listener != l) {
                    return;
                }
                if (!bluetoothOn()) {
                    l.onConnected(false, device);
                    restartScan();
                    return;
                }
                connectedDevice = device;
                l.onConnected(true, device);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation && listener == l && connectedDevice == device) {
                            l.onPower(String.valueOf(60 + random.nextInt(41)));
                        }
                    }
                }, CONNECT_DELAY_MS);
            }
        }, CONNECT_DELAY_MS);
    }

    private void stopLeScan() {
        if (scanning && adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        scanning = false;
    }

    private boolean bluetoothOn() {
        return adapter != null && adapter.isEnabled();
    }
}

/*
 * Wraps the legacy BLE scan on the default adapter around one callback. startScan stops any
 * running scan, stores the new callback and starts scanning; stopScan clears both the flag and the
 * callback. Scan results are posted to the main looper and are dropped there unless scanning is
 * still on.
 */
package com.ralnolio.familyhealth.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

/**
 * BLE 设备扫描，发现的设备在主线程回调；同一台设备每次广播都会回调（附带当时的信号强度）
 */
public class BlueToothScanner {

    public interface OnScanCallback {
        void onDeviceFound(BluetoothDevice device, int rssi);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private OnScanCallback callback;
    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted task runs, so results still queued after stopScan
                    // are dropped.
                    OnScanCallback cb = callback;
                    if (scanning && cb != null) {
                        cb.onDeviceFound(device, rssi);
                    }
                }
            });
        }
    };

    /**
     * 开始扫描（蓝牙未打开时不扫描）
     *
     * @return 是否已开始
     */
    public boolean startScan(OnScanCallback onScanCallback) {
        stopScan();
        callback = onScanCallback;
        // The callback is kept even when the adapter is off, but with scanning false nothing is
        // delivered.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        scanning = adapter.startLeScan(leScanCallback);
        return scanning;
    }

    public void stopScan() {
        if (scanning && adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        scanning = false;
        callback = null;
    }

    public boolean isScanning() {
        return scanning;
    }
}

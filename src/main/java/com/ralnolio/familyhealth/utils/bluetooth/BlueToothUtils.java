/*
 * Helpers an Activity uses before scanning: read the adapter state, ask the user to turn Bluetooth
 * on, request the runtime scan permissions and check notification-listener access. openBluetooth
 * and requestScanPermission first register one application-level receiver, which turns on and off
 * broadcasts into BlueToothEvent posts on the default EventBus. The answers to both requests
 * return to the Activity under the two request codes.
 */
package com.ralnolio.familyhealth.utils.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.ralnolio.familyhealth.mode.event.BlueToothEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙工具：开关状态、扫描所需权限、消息提醒所需的通知使用权
 */
public class BlueToothUtils {
    /** 请求打开蓝牙 */
    public static final int REQUEST_ENABLE_BLUETOOTH = 1;
    /** 请求扫描权限 */
    public static final int REQUEST_SCAN_PERMISSION = 2;

    /**
     * The receiver and the application context it was registered on; together they let
     * listenBluetoothState register only once.
     */
    private static BroadcastReceiver stateReceiver;
    private static Context stateReceiverContext;

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager service the adapter is null, which isBluetoothEnabled reports
        // as off.
        return manager != null ? manager.getAdapter() : null;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 请用户打开蓝牙，结果回到 activity 的 onActivityResult（REQUEST_ENABLE_BLUETOOTH）
     */
    public static void openBluetooth(Activity activity) {
        // Listening starts first so the BlueToothEvent for the switch to on is not missed.
        listenBluetoothState(activity);
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
    }

    /**
     * 准备扫描：监听蓝牙开关（变化时发送 BlueToothEvent），缺少扫描权限时申请
     */
    public static void requestScanPermission(Activity activity) {
        listenBluetoothState(activity);
        List<String> missing = new ArrayList<>();
        for (String permission : scanPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only permissions not yet granted are requested; when all are granted no dialog
            // appears and no result arrives.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_SCAN_PERMISSION);
        }
    }

    /**
     * 可以扫描：蓝牙已打开且扫描权限都已授予
     */
    public static boolean hasScanPermission(Context context) {
        if (!isBluetoothEnabled(context)) {
            return false;
        }
        for (String permission : scanPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String[] scanPermissions() {
        // From API 31 scanning and connecting are separate runtime permissions, given here by
        // their string names; earlier versions ask only for location.
        if (Build.VERSION.SDK_INT >= 31) {
            return new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * 蓝牙开关变化时发送 BlueToothEvent，只注册一次（应用级）
     */
    public static synchronized void listenBluetoothState(Context context) {
        Context app = context.getApplicationContext();
        // The same application context with a receiver already present means it is registered; a
        // different context gets a new receiver.
        if (stateReceiver != null && stateReceiverContext == app) {
            return;
        }
        stateReceiverContext = app;
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Intermediate states such as turning on or turning off post nothing.
                if (state == BluetoothAdapter.STATE_ON) {
                    EventBus.getDefault().post(new BlueToothEvent(true));
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    EventBus.getDefault().post(new BlueToothEvent(false));
                }
            }
        };
        app.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * 是否已有通知使用权（读取短信、微信、QQ 通知以提醒手环）
     */
    public static boolean hasNotificationPermission(Context context) {
        // Access counts as granted when this package is among the enabled notification listeners.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * 没有通知使用权时打开系统设置页让用户开启
     */
    public static void requestNotificationPermission(Activity activity) {
        if (!hasNotificationPermission(activity)) {
            // The settings screen is opened by its action string, and the user's choice there is
            // not reported back to this code.
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }
}

/*
 * Searches over Bluetooth for blood pressure monitors, lists the device names it finds, and binds
 * the one the user picks. Once Bluetooth is on, startMeasuring starts the BluetoothManager with
 * measureListener and arms a 60-second timeout. onFoundFinish adds new names to items, and if the
 * list is still empty when the timeout fires, a dialog offers retry, help or cancel. Tapping a
 * row's button stops the manager and sends that name to the bind API, after which BindCallback
 * either opens the success screen or starts the manager again. Every click listener passes its
 * click to SingleClickAspect.aroundClick inside a closure whose run calls the listener's static
 * handleClickAdvice.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.leo.click.SingleClickAspect;

import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;
import com.iknet.iknetbluetoothlibrary.util.PermissionUtil;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.bluetooth.BlueToothScanner;
import com.ralnolio.familyhealth.widget.dialog.SearchDevicesFailDialog;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class BloodScanActivity extends BaseRecyclerActivity<String> implements View.OnClickListener{
    private static String TAG = BloodScanActivity.class.getSimpleName();
    /**
     * Request code for the app-settings screen; when that screen returns, onActivityResult checks
     * location permission again.
     */
    private static final int REQUEST_SETTINGS = 102;
    private BlueToothScanner bluetoothScanner;
    private TextView hintView;
    /**
     * Posts timeoutRunnable. It is created during construction, so it posts to the thread that
     * built the activity.
     */
    private Handler handler = new Handler();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Runs 60 seconds after each startMeasuring, or after onResume when needResume is set. It
     * shows the failure dialog only if no device name has reached items and the activity is not
     * destroyed, so a scan that found even one device never brings up the dialog.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            if (items.isEmpty() && !isDestroyed()) {
                showSearchFailDialog();
            }
        }
    };
    /**
     * Set when the help page is opened from the failure dialog. onResume then re-arms the timeout
     * once and clears the flag, so after returning from help the user waits another 60 seconds
     * before the dialog can come back.
     */
    private boolean needResume = false;
    public static void start(Context context) {
        Intent starter = new Intent(context, BloodScanActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_blood;
    }

    @Override
    public void loadData(int page) {

    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_search_blood_list;
    }
    BluetoothManager bluetoothManager;
    @Override
    protected void initData() {
        // Every later call (start, startMeasure, restartScan, stop) goes to the manager created
        // here, so startMeasuring needs this field to be set first.
        bluetoothManager = BluetoothManager.getInstance(this);
        bluetoothManager.init();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", "搜索设备", "", true);
        // The no-bind link closes the screen through NoBindClickListener without binding anything.
        findViewById(R.id.tvNoBind).setOnClickListener(new NoBindClickListener(this));
    }

    @Override
    protected void initListeners() {
        // 确保蓝牙已打开
        if (!bluetoothAdapter.isEnabled()) {
            // onActivityResult treats request code 1 as the answer to this prompt, and starts
            // scanning there instead of here.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            startMeasuring();
        }
    }

    /**
     * Starts the manager with measureListener and schedules the empty-result check. It is called
     * from initListeners, after the enable-Bluetooth prompt succeeds, after request 101 is
     * granted, and on retry from the failure dialog.
     */
    private void startMeasuring() {
        bluetoothManager.start(measureListener);
        handler.postDelayed(timeoutRunnable, 60000); // 60秒后超时
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Items are device names, added in onFoundFinish.
        String name = (String) items.get(position);
        vh.descView.setText(name);
        // Only the last row hides its divider. The else branch is needed because a recycled holder
        // may still be GONE from an earlier last position. For example, with 3 names, position 2
        // hides the divider and positions 0 and 1 show it.
        if (position == items.size() -1){
            vh.lineView.setVisibility(View.GONE);
        }else {
            vh.lineView.setVisibility(View.VISIBLE);
        }
        // A new listener is made on every bind and captures the name shown now, so a recycled row
        // binds the device it currently displays.
        vh.buttonView.setOnClickListener(new BindClickListener(this, name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needResume) {
            // Re-arms the same timeoutRunnable that startMeasuring posts; scanning itself is not
            // restarted here.
            handler.postDelayed(timeoutRunnable, 60000); // 60秒后超时
            needResume = false;
        }
    }

    /**
     * Callbacks from BluetoothManager.start. Only onPower and onFoundFinish change anything; the
     * others only log.
     */
    BluetoothManager.OnBTMeasureListener measureListener = new BluetoothManager.OnBTMeasureListener() {
        @Override
        public void onRunning(String s) {
            Log.d(TAG, "onRunning " + s);
        }
        @Override
        public void onPower(String s) {
            Log.d(TAG, "onPower " + s);
            // One second after the power callback, asks the manager to start a measurement. The
            // delay runs on a new Handler, not on the activity's handler field.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "发送开始检测");
                    bluetoothManager.startMeasure();
                }
            }, 1000);
        }

        @Override
        public void onMeasureResult(MeasurementResult result) {
            Log.d(TAG, "onMeasureResult " + result);
        }

        @Override
        public void onMeasureError() {
            Log.d(TAG, "onMeasureError ");
        }

        @Override
        public BluetoothDevice onFoundFinish(List<BluetoothDevice> list) {
            Log.d(TAG, "onFoundFinish " + list);
            // The name is the row identity. A name already in items is skipped, so repeated
            // results don't duplicate rows, and two devices with the same name appear as one row.
            // For example, items [A] and list [A, B, A] give [A, B].
            for (BluetoothDevice device : list) {
                if (!items.contains(device.getName()))
                    items.add(device.getName());
            }
            // Rebinds every row, which also brings back the divider on the row that used to be
            // last.
            recyclerView.getAdapter().notifyDataSetChanged();
            return null;
        }

        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            Log.d(TAG, "onDisconnected " + bluetoothDevice);

        }

        @Override
        public void onConnected(boolean connected, BluetoothDevice bluetoothDevice) {
            Log.d(TAG, "onConnected " + connected + bluetoothDevice);

        }
    };

    SearchDevicesFailDialog searchFailDialog;
    /**
     * One dialog instance is kept and reused. Calling dismiss before show lets a repeat call
     * reopen it rather than stack a second one.
     */
    private void showSearchFailDialog() {
        if (searchFailDialog == null) {
            searchFailDialog = new SearchDevicesFailDialog(this, "未发现血压计，请确保血压计有电并且贴近手机", new SearchDevicesFailDialog.OnDialogClick() {
                @Override
                public void onOptionSelected(int selection) {
                    // Selection 0 retries the scan and timeout, 1 opens the help page and sets
                    // needResume, and 2 closes the screen. Any other value does nothing.
                    switch (selection) {
                        case 0:
                            // 再次扫描
                            startMeasuring();
                            break;
                        case 1:
                            // 使用帮助
                            BaseWebViewActivity.start(BloodScanActivity.this, "https://health-app.example/inner/#/pulseHelp", getString(R.string.help));
                            // Tells onResume to re-arm the timeout once the user comes back from
                            // the help page.
                            needResume = true;
                            break;
                        case 2:
                            // 取消
                            finish();
                            break;
                    }
                }
            });
        }
        searchFailDialog.dismiss();
        searchFailDialog.show();
    }


    static final void handleClickAdvice(BloodScanActivity view, android.view.View v, org.aspectj.lang.JoinPoint joinPoint) {

    }
    /**
     * Static description of onClick(View). It is built once in the static initializer, and every
     * click reuses it to make its own join point.
     */
    private static JoinPoint.StaticPart CLICK_JOIN_POINT = null;
    static {
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("BloodScanActivity.java", BloodScanActivity.class);
        CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity", "android.view.View", "v", "", "void"), 268);
    }
    @Override
    public void onClick(android.view.View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the aspect leaves unchanged, checked ones included.
            throw rethrow(throwable);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without declaring or wrapping it.
     * The RuntimeException return type exists only so callers can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the enable-Bluetooth prompt from initListeners.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startMeasuring();  // 蓝牙打开成功后开始测量
            } else {
                // 处理蓝牙打开失败的情况
                finish();
                // finish only schedules closing, so the toast still appears.
                ToastUtils.show("请先打开蓝牙");
            }
        } else if (requestCode == REQUEST_SETTINGS) {
            // 检查用户是否授予了定位权限
            boolean locationEnabled = PermissionUtil.hasLocationPermission(this);

            // Permission is read again directly; resultCode is not consulted for the settings
            // screen.
            if (locationEnabled) {
                // 继续蓝牙运行搜索操作
                bluetoothManager.restartScan();
            } else {
                // 处理定位权限未授予的情况
                Toast.makeText(this, "权限获取失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Shown after location permission is denied. It is not cancelable, so the user has to choose
     * one of its two buttons.
     */
    private void showLocationPermissionDialog() {
        try {
            // Its buttons are handled by RefuseClickListener, which finishes, and
            // SettingsClickListener, which opens app settings. If building or showing fails, the
            // error is printed and no dialog appears.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("蓝牙扫描需要定位权限。\n请点击“设置”-“权限管理”-“定位”打开所需权限。")
                    .setCancelable(false)
                    .setNegativeButton("拒绝", new RefuseClickListener(this))
                    .setPositiveButton("设置", new SettingsClickListener(this))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled here; an empty grantResults array counts as a denial.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已获得，继续操作
                startMeasuring();
            } else {
                // 权限被拒绝
                Toast.makeText(this, "权限获取失败", Toast.LENGTH_SHORT).show();
                showLocationPermissionDialog();
            }
        }
    }


    // 打开系统设置页面
    final void openAppSettings() {
        // Opens this app's details page in system settings. REQUEST_SETTINGS routes the return to
        // onActivityResult for the permission recheck.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_SETTINGS); // 使用 startActivityForResult 来检查权限是否修改
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager started by startMeasuring or by BindCallback's retry.
        bluetoothManager.stop();
    }
    /**
     * Holds a row's name text, bind button and divider; bindViewHolder fills all three.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView descView;
        public TextView buttonView;
        public View lineView;
        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            descView = itemView.findViewById(R.id.tvDesc);
            buttonView = itemView.findViewById(R.id.tvBtn);
            lineView = itemView.findViewById(R.id.viewLine);
        }
    }

    /**
     * Carries [listener, view, joinPoint] from NoBindClickListener.onClick. run unpacks them by
     * index, calls the static handler and returns null because onClick returns nothing.
     */
    public static class NoBindClickClosure extends org.aspectj.runtime.internal.AroundClosure {
        public NoBindClickClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            Object[] state = (Object[]) this.state;
            NoBindClickListener.handleClickAdvice((NoBindClickListener) state[0], (android.view.View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
            return null;
        }
    }

    static class NoBindClickListener implements android.view.View.OnClickListener {
        private static final org.aspectj.lang.JoinPoint.StaticPart CLICK_JOIN_POINT;
        final BloodScanActivity activity;

        static {
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("BloodScanActivity.java", NoBindClickListener.class);
            CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity$NoBindClickListener", "android.view.View", "v", "", "void"), 95);
        }

        NoBindClickListener(BloodScanActivity activity) {
            this.activity = activity;
        }

        /**
         * Closes the screen without binding.
         */
        static final void handleClickAdvice(NoBindClickListener listener, android.view.View view, org.aspectj.lang.JoinPoint joinPoint) {
            listener.activity.finish();
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, v);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] state = {this, v, joinPoint};
                // Same pattern as the activity's onClick: NoBindClickClosure.run reads the state
                // [this, v, joinPoint] by index.
                aspect.aroundClick(new NoBindClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Receives the bind request result for one row. It reaches the activity through parent, and
     * view provides the context used to open the success screen.
     */
    static class BindCallback implements ReqCallBack<String> {
        final BindClickListener parent;
        final android.view.View view;

        BindCallback(BindClickListener parent, android.view.View view) {
            this.parent = parent;
            this.view = view;
        }

        @Override
        public void onReqFailed(JsonResponse result, String errorMsg) {
            // On failure, hides the loading indicator and starts the manager again with the same
            // listener, because the click had stopped it. No new timeout is scheduled here.
            this.parent.activity.hideLoading();
            com.ralnolio.familyhealth.utils.ToastUtils.show("绑定失败");
            this.parent.activity.bluetoothManager.start(this.parent.activity.measureListener);
        }


        @Override
        public void onReqSuccess(JsonResponse result) {
            this.parent.activity.hideLoading();
            // Success posts DeviceBindEvent(true) on the default EventBus, then opens the success
            // screen and closes this one.
            org.greenrobot.eventbus.EventBus.getDefault().post(new DeviceBindEvent(true));
            BloodBindSuccessActivity.start(this.view.getContext());
            this.parent.activity.finish();
        }
    }

    public static class BindClickClosure extends org.aspectj.runtime.internal.AroundClosure {
        public BindClickClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            Object[] state = (Object[]) this.state;
            // State order here is [listener, view, joinPoint], matching the array built in
            // BindClickListener.onClick.
            BindClickListener.handleClickAdvice((BindClickListener) state[0], (android.view.View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
            return null;
        }
    }

    static class BindClickListener implements android.view.View.OnClickListener {
        private static final org.aspectj.lang.JoinPoint.StaticPart CLICK_JOIN_POINT;
        final BloodScanActivity activity;
        /**
         * Name sent to the bind API; it is the same text shown in the row.
         */
        final String deviceName;

        static {
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("BloodScanActivity.java", BindClickListener.class);
            CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity$BindClickListener", "android.view.View", "v", "", "void"), 142);
        }

        BindClickListener(BloodScanActivity activity, String deviceName) {
            this.activity = activity;
            this.deviceName = deviceName;
        }

        /**
         * Loading is shown before the request. BindCallback hides it on both success and
         * failure, and on failure registers the listener again.
         */
        static final void handleClickAdvice(BindClickListener listener, android.view.View view, org.aspectj.lang.JoinPoint joinPoint) {
            listener.activity.showLoading();
            // Leaves the manager stopped while the request runs; BindCallback starts it again only
            // on failure.
            listener.activity.bluetoothManager.stop();
            com.ralnolio.familyhealth.api.InterfaceAPI.getInstance().bindDevice(new BindCallback(listener, view), listener.deviceName);
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, v);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] state = {this, v, joinPoint};
                // Same closure pattern as the other listeners; BindClickClosure.run reads the
                // state by index.
                aspect.aroundClick(new BindClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static class SettingsClickClosure extends org.aspectj.runtime.internal.AroundClosure {
        public SettingsClickClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            Object[] state = (Object[]) this.state;
            // Index 2 holds which, boxed by onClick; Conversions.intValue turns it back into an
            // int.
            SettingsClickListener.handleClickAdvice((SettingsClickListener) state[0], (android.content.DialogInterface) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (org.aspectj.lang.JoinPoint) state[3]);
            return null;
        }
    }

    /**
     * Positive button of the location-permission dialog.
     */
    static class SettingsClickListener implements android.content.DialogInterface.OnClickListener {
        private static final org.aspectj.lang.JoinPoint.StaticPart CLICK_JOIN_POINT;
        final BloodScanActivity activity;

        static {
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("BloodScanActivity.java", SettingsClickListener.class);
            CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity$SettingsClickListener", "android.content.DialogInterface:int", "dialog:which", "", "void"), 385);
        }

        SettingsClickListener(BloodScanActivity activity) {
            this.activity = activity;
        }

        static final void handleClickAdvice(SettingsClickListener listener, android.content.DialogInterface dialog, int which, org.aspectj.lang.JoinPoint joinPoint) {
            // Dismisses the dialog first, then opens app settings with REQUEST_SETTINGS.
            dialog.dismiss();
            listener.activity.openAppSettings();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Dialog clicks box which into an object for both the join point and the state, so
                // the closure gets four entries instead of three.
                JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, dialog, Conversions.intObject(which));
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] state = {this, dialog, Conversions.intObject(which), joinPoint};
                aspect.aroundClick(new SettingsClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static class RefuseClickClosure extends org.aspectj.runtime.internal.AroundClosure {
        public RefuseClickClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            Object[] state = (Object[]) this.state;
            // Reads [listener, dialog, boxed which, joinPoint] in the order that
            // RefuseClickListener.onClick stores them.
            RefuseClickListener.handleClickAdvice((RefuseClickListener) state[0], (android.content.DialogInterface) state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (org.aspectj.lang.JoinPoint) state[3]);
            return null;
        }
    }

    static class RefuseClickListener implements android.content.DialogInterface.OnClickListener {
        private static final org.aspectj.lang.JoinPoint.StaticPart CLICK_JOIN_POINT;
        final BloodScanActivity activity;

        static {
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("BloodScanActivity.java", RefuseClickListener.class);
            CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodScanActivity$RefuseClickListener", "android.content.DialogInterface:int", "dialog:which", "", "void"), 376);
        }

        RefuseClickListener(BloodScanActivity activity) {
            this.activity = activity;
        }

        /**
         * Closes the dialog and then the screen, so the search ends without the permission.
         */
        static final void handleClickAdvice(RefuseClickListener listener, android.content.DialogInterface dialog, int which, org.aspectj.lang.JoinPoint joinPoint) {
            dialog.dismiss();
            listener.activity.finish();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, dialog, Conversions.intObject(which));
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] state = {this, dialog, Conversions.intObject(which), joinPoint};
                // Same wrapping as SettingsClickListener; RefuseClickClosure.run unboxes which
                // before calling the handler.
                aspect.aroundClick(new RefuseClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Links the activity's own onClick to BloodScanActivity.handleClickAdvice, using the same
     * state order as the row listeners.
     */
    public static class ClickClosure extends org.aspectj.runtime.internal.AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        public Object run(Object[] args) {
            Object[] state = (Object[]) this.state;
            BloodScanActivity.handleClickAdvice((BloodScanActivity) state[0], (android.view.View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
            return null;
        }
    }
}

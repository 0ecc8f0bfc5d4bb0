/*
 * Scans for nearby Bluetooth LE bracelets, lists those whose name starts with "bong 5", and lets
 * the user start binding one. Scan results go from onDeviceFound through handleScannedDevice,
 * which skips addresses already listed and asks the server for bind status via checkBindStatus.
 * Only a non-empty server reply reaches addDevice, which appends the row, re-sorts by signal
 * strength and refreshes the adapter. A main-thread handler posts a 60-second timeout that offers
 * retry, help or close when nothing was listed. Clicks on the toolbar link and on row buttons pass
 * through SingleClickAspect's around advice before reaching the static handleClick methods.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ginshell.ble.BLEInitCallback;
import com.ginshell.sdk.ResultCallback;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.DeviceBindBean;
import com.ralnolio.familyhealth.mode.event.BlueToothEvent;
import com.ralnolio.familyhealth.mode.event.BraceletBindEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.SmartLog;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.bluetooth.BlueToothScanner;
import com.ralnolio.familyhealth.utils.bluetooth.BlueToothUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.dialog.SearchDevicesFailDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

/**
 * 手环搜索
 */
public class BraceletScanActivity extends BaseRecyclerActivity<BraceletScanActivity.DevicesBean> implements
        View.OnClickListener, BlueToothScanner.OnScanCallback {
    /**
     * Join point metadata for onClick, built once in the static initializer and reused by every
     * call to onClick.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * A new scanner is created on each startScan that has permission; stopScan only stops the most
     * recent instance.
     */
    private BlueToothScanner bluetoothScanner;
    private TextView noBindView;
    private Handler handler;

    /**
     * Created on the first timeout and reused afterwards, so its option callback is built only
     * once.
     */
    SearchDevicesFailDialog searchFailDialog;

    static {
        // Must run before any click, because onClick passes onClickStaticPart to Factory.makeJP.
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("BraceletScanActivity.java", BraceletScanActivity.class);
        // Describes this class's public void onClick(View v) in the string form the factory
        // expects.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.BraceletScanActivity",
                        "android.view.View", "v", "", "void"), 383);
    }

    /**
     * 供列表项点击监听器调用的连接入口
     */
    static void connect(BraceletScanActivity activity, DevicesBean bean) {
        // Static and package-level so the per-row listener ConnectClickListener can reach the
        // private connectDevice.
        activity.connectDevice(bean);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getResources().getString(R.string.search_devices), "", true);
        // Created before startScan at the end of this method, because startScan posts the timeout
        // through this handler. It uses the main looper because the timeout task reads items and
        // shows a dialog.
        handler = new Handler(Looper.getMainLooper());

        // Rows come only from scan callbacks, so pull-to-refresh and load-more are off, and
        // loadData does nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        noBindView = findViewById(R.id.tvNoBind);
        ImageUtils.setRightDrawable(noBindView, R.drawable.ic_more, DensityUtils.dp2px(this, 7.0F),
                DensityUtils.dp2px(this, 12.0F));
        startScan();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        noBindView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_bracelet;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_search_bracelet_list;
    }

    @Override
    public void loadData(int pageIndex) {
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Subscribe
    public void onBraceletChange(BraceletBindEvent event) {
        // A successful bind reported on the event bus closes the search screen; an unbind event is
        // only logged.
        SmartLog.info("isBind:" + event.isBind);
        if (event.isBind) {
            finish();
        }
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final DevicesBean bean = items.get(position);
        viewHolder.descView.setText(bean.address);
        // Items are kept sorted by descending RSSI, so row 0 has the strongest signal. The
        // "nearest" label shows only when at least two devices are listed; with a single device it
        // stays hidden.
        if (position == 0 && items.size() > 1) {
            viewHolder.nearestView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nearestView.setVisibility(View.GONE);
        }
        // Devices already bound get a gray, disabled button. Unbound devices get a green button
        // whose listener connects to that row's bean.
        if (bean.bound) {
            viewHolder.buttonView.setBackground(getResources().getDrawable(R.drawable.bg_gray_d4d4d4_radius_r4));
            viewHolder.buttonView.setEnabled(false);
            viewHolder.buttonView.setText(getString(R.string.already_bind));
        } else {
            viewHolder.buttonView.setBackground(getResources().getDrawable(R.drawable.bg_green_00bbaa_radius_r4));
            viewHolder.buttonView.setEnabled(true);
            viewHolder.buttonView.setText(getString(R.string.click_bind));
            viewHolder.buttonView.setOnClickListener(new ConnectClickListener(this, bean));
        }

        // The divider is hidden under the last row only.
        if (position == items.size() - 1) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 连接设备
     */
    private void connectDevice(final DevicesBean bean) {
        // If the bracelet manager already reports a connection, no new connect is attempted and
        // the screen goes straight to BraceletShakeActivity. In both paths the MAC is passed under
        // the key "MAC" and the result callback is replaced first.
        if (!BraceletManager.getInstance().isConnected()) {
            showLoading();
            BraceletManager.getInstance().connect(bean.address, new BLEInitCallback() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    // Installs the no-op result callback before handing over to the shake screen.
                    resetBraceletCallback();
                    Bundle bundle = new Bundle();
                    bundle.putString("MAC", bean.address);
                    navigateTo(BraceletShakeActivity.class, bundle);
                }

                @Override
                public boolean onFailure(int i) {
                    hideLoading();
                    ToastUtils.show(getString(R.string.connect_fail));
                    // A failed connect only hides the loading view and shows a toast; false is the
                    // value handed back to the SDK.
                    return false;
                }
            });
        }else {
            resetBraceletCallback();
            Bundle bundle = new Bundle();
            bundle.putString("MAC", bean.address);
            navigateTo(BraceletShakeActivity.class, bundle);
        }
    }

    /**
     * The installed ResultCallback ignores both finished and onError.
     */
    private void resetBraceletCallback() {
        BraceletManager.getInstance().setResultCallback(new ResultCallback() {
            @Override
            public void finished() {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Also receives BraceletBindEvent; a successful bind closes the screen through finishActivity.
     */
    @Subscribe
    public void onBraceletBind(BraceletBindEvent event) {
        if (event.isBind) {
            finishActivity();
        }
    }

    /**
     * One list row. address is the key for de-duplication, rssi sets the order, and bound comes
     * from the server check. deviceName is stored but not shown by bindViewHolder.
     */
    public class DevicesBean {
        public String address;
        public String deviceName;
        public int rssi;
        public boolean bound;
    }

    /**
     * Caches the row's views once per holder; bindViewHolder does not set titleView.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        public TextView nearestView;
        public TextView buttonView;
        public View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            descView = itemView.findViewById(R.id.tvDesc);
            nearestView = itemView.findViewById(R.id.tvNearest);
            buttonView = itemView.findViewById(R.id.tvBtn);
            lineView = itemView.findViewById(R.id.viewLine);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scanning is retried only when the first grant result is a grant. A denial leaves the
        // screen with no scan and no timeout.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();//重新搜索
        }
    }

    private void startScan() {
        // If permission is not granted yet, hasScanPermission fails and nothing is scheduled; the
        // scan then starts from onRequestPermissionsResult.
        BlueToothUtils.requestScanPermission(this);
        if (BlueToothUtils.hasScanPermission(this)) {
            bluetoothScanner = new BlueToothScanner();
            // The actual scan starts 500 ms later, posted through the application object rather
            // than this activity's handler.
            BaseApplication.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothScanner.startScan(BraceletScanActivity.this);
                }
            }, 500L);

            //60s超时
            handler.postDelayed(searchTimeoutTask, 60 * 1000);
        }
    }

    private void stopScan() {
        if (bluetoothScanner != null) {
            bluetoothScanner.stopScan();
        }
    }

    /**
     * Fires 60 * 1000 = 60000 ms after being posted. Devices whose server check failed or returned
     * an empty list never reach items, so they do not stop the dialog.
     */
    private Runnable searchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!items.isEmpty()) {//已搜索到设备
                return;
            }
            showSearchFailDialog();//搜索失败
        }
    };

    private void showSearchFailDialog() {
        if (searchFailDialog == null) {
            searchFailDialog = new SearchDevicesFailDialog(this, getResources().getString(R.string.dialog_search_devices_fail), new SearchDevicesFailDialog.OnDialogClick() {
                @Override
                public void onOptionSelected(int position) {
                    // Option 0 stops and restarts scanning and arms the timeout again. Option 1
                    // opens the help page in a web view and arms the timeout again. Option 2
                    // closes the screen. Any other position is ignored.
                    switch (position) {
                        case 0:
                            //搜索设备
                            stopScan();
                            startScan();
                            handler.postDelayed(searchTimeoutTask, 60 * 1000);
                            break;
                        case 1:
                            //查看帮助
                            BaseWebViewActivity.start(BraceletScanActivity.this, "https://h5.example/inner/#/braceletHelp", getString(R.string.help));
                            handler.postDelayed(searchTimeoutTask, 60 * 1000);
                            break;
                        case 2:
                            finish();
                            break;
                        default:
                    }
                }
            });
        }
        // Dismissing first lets the same instance be shown again if it is already open.
        searchFailDialog.dismiss();
        searchFailDialog.show();
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi) {
        // Scanner callback; all filtering happens in handleScannedDevice.
        handleScannedDevice(bluetoothDevice, rssi);
    }

    /**
     * 处理扫描到的设备
     */
    private void handleScannedDevice(BluetoothDevice bluetoothDevice, int rssi) {
        // An advertisement without a name cannot match the prefix, and this check also stops
        // startsWith being called on null.
        if (bluetoothDevice.getName() == null) {
            return;
        }
        SmartLog.debug("device NAME:" + bluetoothDevice.getName() + ",address:" + bluetoothDevice.getAddress());
        // Passes only names that start with "bong 5", e.g. "bong 5" or "bong 5X"; "bong" fails.
        if (bluetoothDevice.getName().startsWith("bong 5")) {
            SmartLog.debug("find device:" + bluetoothDevice.getAddress());
            // First de-duplication: only addresses not yet listed trigger a server request. A
            // device that advertises again before the reply arrives triggers another request,
            // which is why addDevice checks again.
            boolean isNew = true;
            for (DevicesBean bean : items) {
                if (bean.address.equals(bluetoothDevice.getAddress())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                checkBindStatus(bluetoothDevice, rssi);
                SmartLog.debug("new device:" + bluetoothDevice.getAddress());
            }
        }
    }

    /**
     * 添加设备信息
     */
    private void addDevice(BluetoothDevice bluetoothDevice, int rssi, boolean bound) {
        // Replies arrive asynchronously, so an earlier reply for the same address may already have
        // added this device.
        boolean isNew = true;
        for (DevicesBean bean : items) {
            if (bean.address.equals(bluetoothDevice.getAddress())) {
                isNew = false;
                break;
            }
        }
        if (isNew) {//同一台设备只添加一次
            SmartLog.debug("add device:" + bluetoothDevice.getAddress());
            DevicesBean bean = new DevicesBean();
            bean.address = bluetoothDevice.getAddress();
            bean.deviceName = bluetoothDevice.getName();
            bean.bound = bound;
            bean.rssi = rssi;
            items.add(bean);//添加到列表
            // Re-sorting after every insert keeps the strongest signal in row 0. For example, RSSI
            // values -80, -55 and -70 end up ordered -55, -70, -80. Positions can shift, so the
            // whole adapter is refreshed.
            Collections.sort(items, new DeviceComparator());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 蓝牙状态变化
     */
    @Subscribe
    public void onBlueToothEvent(BlueToothEvent event) {
        // Turning Bluetooth on repeats the full startScan, including the permission request and a
        // new timeout. Turning it off stops the current scanner.
        if (event.isOpen) {
            startScan();
        } else {
            stopScan();
        }
    }

    /**
     * 检查设备绑定状态
     */
    public void checkBindStatus(final BluetoothDevice device, final int rssi) {
        // Bind status is queried by MAC address, and only the first entry of a non-empty list is
        // used. A null or empty list, or a failed request, adds nothing. The address is then still
        // unlisted, so a later advertisement from that device queries again.
        InterfaceAPI.getInstance().getDeviceBindStatus(device.getAddress(), new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                List<DeviceBindBean> deviceBindBeans = jsonResponse.getData(new TypeToken<List<DeviceBindBean>>() {
                });
                if (deviceBindBeans != null && !deviceBindBeans.isEmpty()) {
                    DeviceBindBean deviceBindBean = deviceBindBeans.get(0);
                    addDevice(device, rssi, deviceBindBean.isBind());
                }
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String s) {
            }
        });
    }

    /**
     * 按RSSI降序排序
     */
    private class DeviceComparator implements Comparator {
        @Override
        public int compare(Object object, Object t1) {
            // Both arguments are cast to DevicesBean, the only type added to items.
            return compareByRssi((DevicesBean) object, (DevicesBean) t1);
        }

        public int compareByRssi(DevicesBean bean1, DevicesBean bean2) {
            // A higher RSSI, meaning a less negative value, sorts first. For -50 against -70 this
            // returns -1, so -50 comes first. Equal values return 0, and Collections.sort is
            // stable, so those devices keep their insertion order.
            if (bean1.rssi > bean2.rssi) {
                return -1;
            } else if (bean1.rssi < bean2.rssi) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops scanning and removes the pending timeout so it cannot open a dialog after the
        // activity is destroyed.
        super.onDestroy();
        stopScan();
        if (handler != null) {
            handler.removeCallbacks(searchTimeoutTask);
        }
    }

    /**
     * Body that the click advice runs when it proceeds; only the tvNoBind view is handled, and it
     * closes the screen.
     */
    static final void handleClick(BraceletScanActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.tvNoBind:
                activity.finish();
                break;
            default:
        }
    }

    /**
     * The click is wrapped in an AspectJ around closure and passed to SingleClickAspect, which
     * decides whether handleClick runs. The state order must match the casts in
     * ClickClosure.
     */
    @Override
    public void onClick(View v) {
        try {
            // The activity is both the "this" and the target of the join point, and v is its
            // single argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            // aroundClick receives the closure; if the advice lets the click through,
            // ClickClosure.run unpacks the state and calls handleClick.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable from the advice,
     * checked ones included, propagates unwrapped without being declared by onClick.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Closure for row-button clicks. Its state holds the listener, the clicked view and the join
     * point.
     */
    public static class ConnectClickClosure extends AroundClosure {
        public ConnectClickClosure(Object[] args) {
            super(args);
        }

        /**
         * Unpacks state in the order ConnectClickListener.onClick builds it and calls its
         * handleClick.
         */
        @Override
        public Object run(Object[] args) {
            ConnectClickListener.handleClick((ConnectClickListener) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
            return null;
        }
    }

    /**
     * Per-row listener that keeps the activity and the bean of the row it was created for.
     * bindViewHolder creates a new one each time an unbound row is bound.
     */
    static class ConnectClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart onClickStaticPart = null;
        final BraceletScanActivity activity;
        final BraceletScanActivity.DevicesBean bean;

        static {
            initStaticParts();
        }

        private static void initStaticParts() {
            Factory factory = new Factory("BraceletScanActivity.java", ConnectClickListener.class);
            // Same kind of signature as the activity's onClick, here for this listener's onClick;
            // METHOD_EXECUTION is the constant for the string used there.
            onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.BraceletScanActivity$ConnectClickListener", "android.view.View", "v", "", "void"), 163);
        }

        ConnectClickListener(BraceletScanActivity activity, BraceletScanActivity.DevicesBean devicesBean) {
            this.activity = activity;
            this.bean = devicesBean;
        }

        static final void handleClick(ConnectClickListener this_, View v, JoinPoint joinPoint) {
            // Goes through the static connect to reach the activity's private connectDevice with
            // this row's bean.
            BraceletScanActivity.connect(this_.activity, this_.bean);
        }

        /**
         * Same around-closure pattern as the activity's onClick; the state order must match
         * ConnectClickClosure.
         */
        @Override
        public void onClick(View v) {
            try {
                SingleClickAspect.aspectOf().aroundClick(new ConnectClickClosure(new Object[]{this, v, Factory.makeJP(onClickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Closure for the activity's own clicks. Its state order must stay activity, view, join point,
     * matching the array built in onClick.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            BraceletScanActivity.handleClick((BraceletScanActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
            return null;
        }
    }
}

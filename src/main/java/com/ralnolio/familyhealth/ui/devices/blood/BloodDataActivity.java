/*
 * Shows the user's latest blood-pressure reading and runs a measurement with the bound meter over
 * Bluetooth. loadData fetches the latest reading and the binding independently; measuring needs
 * the binding, and a failed binding request's message explains the refusal. A measurement starts
 * the manager with measureListener and arms a one-minute timeout. The listener picks the bound
 * device from the scan and starts measuring a second after the battery report. On a result it
 * stops and uploads, then shows the record the server returns. stopMeasure is the only place that
 * clears the measuring flag, the timeout and the manager.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BloodBean;
import com.ralnolio.familyhealth.mode.BloodCheckInfoBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.SPDataManager;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.bluetooth.BlueToothUtils;

import java.util.List;

/**
 * 血压数据：最近一次测量，用已绑定的血压计测量并上传，进入测量记录
 */
public class BloodDataActivity extends BaseActivity implements View.OnClickListener {
    /** 搜索、连接血压计的超时 */
    private static final long CONNECT_TIMEOUT = 60 * 1000L;

    private TextView timeView, systolicView, diastolicView, heartView, statusView;
    private TextView measureStateView, pressureView, measureButton;
    private BloodBean bloodBean;
    private BluetoothManager bluetoothManager;
    /**
     * True from startMeasure until stopMeasure; callbacks and delayed runnables check it so they
     * ignore late events.
     */
    private boolean measuring;
    /**
     * Message of the last failed binding request, shown instead of the generic not-bound hint;
     * cleared on success.
     */
    private String bindInfoError;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // If a connection was made within the 60,000 ms, the measurement simply continues.
            if (measuring && !bluetoothManager.isConnected()) {
                stopMeasure();
                measureStateView.setText(R.string.blood_meter_not_found);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, BloodDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_data;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.blood_data_title), getString(R.string.blood_records), true);
        timeView = findViewById(R.id.tvTime);
        systolicView = findViewById(R.id.tvSystolic);
        diastolicView = findViewById(R.id.tvDiastolic);
        heartView = findViewById(R.id.tvHeart);
        statusView = findViewById(R.id.tvStatus);
        measureStateView = findViewById(R.id.tvMeasureState);
        pressureView = findViewById(R.id.tvPressure);
        measureButton = findViewById(R.id.btnMeasure);
    }

    @Override
    protected void initListeners() {
        measureButton.setOnClickListener(this);
        rightContentView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Both requests run independently, so a measure tap before the binding arrives is refused
        // with the not-bound hint.
        loadLatest();
        InterfaceAPI.getInstance().getBloodBindInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                bloodBean = result.getData(new TypeToken<BloodBean>() {
                });
                bindInfoError = null;
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                bindInfoError = errorMsg;
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void loadLatest() {
        InterfaceAPI.getInstance().getBloodCheckInfo(currentUserId(), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                showResult(result.getData(new TypeToken<BloodCheckInfoBean>() {
                }));
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    private static int currentUserId() {
        try {
            // Any id text that is not an integer gives 0, such as "null" from a missing value.
            return Integer.parseInt(String.valueOf(SPDataManager.getInstance().getUserId()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showResult(BloodCheckInfoBean bean) {
        // 有记录时才显示“测量记录”入口
        rightContentView.setVisibility(bean == null || bean.shrinkp == 0 ? View.GONE : View.VISIBLE);
        if (bean == null || bean.shrinkp == 0) {
            timeView.setText(R.string.blood_no_record);
            systolicView.setText("-");
            diastolicView.setText("-");
            heartView.setText("-");
            statusView.setText("");
            return;
        }
        timeView.setText(bean.createTime);
        systolicView.setText(String.valueOf(bean.shrinkp));
        diastolicView.setText(String.valueOf(bean.diastolep));
        heartView.setText(String.valueOf(bean.heart));
        // 0 偏低，1 正常，其余偏高
        if (bean.results == 0) {
            statusView.setText("血压偏低");
            statusView.setTextColor(getResources().getColor(R.color.blood_status_abnormal));
        } else if (bean.results == 1) {
            statusView.setText("血压正常");
            statusView.setTextColor(getResources().getColor(R.color.blood_status_normal));
        } else {
            statusView.setText("血压偏高");
            statusView.setTextColor(getResources().getColor(R.color.blood_status_abnormal));
        }
    }

    @Override
    public void onClick(View v) {
        // The same button toggles: a tap while measuring stops and restores the hint.
        if (v.getId() == R.id.btnMeasure) {
            if (measuring) {
                stopMeasure();
                measureStateView.setText(R.string.blood_measure_hint);
            } else {
                startMeasure();
            }
        } else if (v.getId() == R.id.tvRightContent) {
            BloodChecklistActivity.start(this);
        }
    }

    private void startMeasure() {
        // Without binding info there is no device name to match in onFoundFinish.
        if (bloodBean == null) {
            ToastUtils.show(bindInfoError != null ? bindInfoError : getString(R.string.blood_not_bound));
            return;
        }
        if (!BlueToothUtils.isBluetoothEnabled(this)) {
            BlueToothUtils.openBluetooth(this);
            // Returns without measuring; the user taps again once Bluetooth is on.
            return;
        }
        measuring = true;
        measureButton.setText(R.string.blood_stop_measure);
        measureStateView.setText(R.string.blood_searching_meter);
        pressureView.setText("");
        // Created and initialised once per screen, then reused on later measurements.
        if (bluetoothManager == null) {
            bluetoothManager = BluetoothManager.getInstance(this);
            bluetoothManager.init();
        }
        bluetoothManager.start(measureListener);
        // Left scheduled after a connection; the runnable then does nothing.
        handler.postDelayed(timeoutRunnable, CONNECT_TIMEOUT);
    }

    private void stopMeasure() {
        measuring = false;
        // Cancels a pending timeout so it cannot stop a later measurement.
        handler.removeCallbacks(timeoutRunnable);
        measureButton.setText(R.string.blood_start_measure);
        if (bluetoothManager != null) {
            bluetoothManager.stop();
        }
    }

    /**
     * Callbacks for the meter's measurement cycle: scan result, connection, battery report, live
     * cuff pressure, final result or error.
     */
    private final BluetoothManager.OnBTMeasureListener measureListener = new BluetoothManager.OnBTMeasureListener() {
        @Override
        public void onRunning(String pressure) {
            // 测量中的袖带压力
            pressureView.setText(pressure + " mmHg");
        }

        @Override
        public void onPower(String power) {
            // 连接后上报电量，稍后开始测量
            measureStateView.setText(getString(R.string.blood_measuring));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the user stops within this second, measuring is false and the meter is
                    // not started.
                    if (measuring) {
                        bluetoothManager.startMeasure();
                    }
                }
            }, 1000);
        }

        @Override
        public void onMeasureResult(MeasurementResult result) {
            // Stopped first so the timeout and the manager are cleared before the upload.
            stopMeasure();
            pressureView.setText("");
            measureStateView.setText(R.string.blood_measure_done);
            upload(result);
        }

        @Override
        public void onMeasureError() {
            stopMeasure();
            measureStateView.setText(R.string.blood_measure_error);
        }

        @Override
        public BluetoothDevice onFoundFinish(List<BluetoothDevice> devices) {
            // 只连接已绑定的那台血压计
            for (BluetoothDevice device : devices) {
                // A device matches if its Bluetooth name equals either stored field; nameless
                // devices are skipped.
                if (device.getName() != null && (device.getName().equals(bloodBean.deviceName)
                        || device.getName().equals(bloodBean.deviceMac))) {
                    return device;
                }
            }
            // No device from this scan is chosen.
            return null;
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            // A disconnect after stopMeasure, such as after a result, changes nothing.
            if (measuring) {
                stopMeasure();
                measureStateView.setText(R.string.blood_measure_error);
            }
        }

        @Override
        public void onConnected(boolean connected, BluetoothDevice device) {
            measureStateView.setText(getString(connected ? R.string.blood_meter_connected : R.string.blood_meter_connect_fail));
        }
    };

    private void upload(MeasurementResult result) {
        // The response carries the new record, which is shown directly without refetching.
        showLoading();
        InterfaceAPI.getInstance().uploadBloodCheck(result.getSystolicPressure(), result.getDiastolicPressure(),
                result.getPulseRate(), new ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(JsonResponse response) {
                        hideLoading();
                        showResult(response.getData(new TypeToken<BloodCheckInfoBean>() {
                        }));
                    }

                    @Override
                    public void onReqFailed(JsonResponse response, String errorMsg) {
                        hideLoading();
                        ToastUtils.show(errorMsg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (measuring) {
            stopMeasure();
        }
        // Also drops a pending one-second start from onPower, which stopMeasure does not remove.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

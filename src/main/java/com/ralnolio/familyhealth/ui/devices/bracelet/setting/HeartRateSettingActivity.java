/*
 * Lets the user switch automatic heart-rate measurement on the bracelet on or off and choose its
 * interval of 15, 30 or 60 minutes. Either control calls updateAutoMeasure with both values. That
 * method writes them to the bracelet through the SDK, then on success sends them to the server,
 * and only after the server succeeds is the cached BraceletSettingBean updated and saved.
 * initViews builds the interval picker and, when a cached bean exists, fills the switch and the
 * label from it.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.view.View;
import android.view.ViewGroup;

import cn.leo.click.SingleClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ginshell.sdk.ResultCallback;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineItemLayout;
import com.ralnolio.familyhealth.widget.LineSwitchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率设置页面
 */
public class HeartRateSettingActivity extends BaseActivity implements View.OnClickListener, LineSwitchLayout.OnSelectChangeListener {
    private LineSwitchLayout autoDetectionSwitch;
    private LineItemLayout intervalLayout;
    private ViewGroup rootView;
    private BraceletSettingBean heartRateSetting;
    private OptionsPickerView intervalPicker;
    /**
     * Picker labels in index order 15, 30 and 60 minutes; onOptionsSelect maps each index back to
     * minutes in the same order.
     */
    private List<String> intervalOptions = new ArrayList<>();
    /**
     * Picker position to open at; it starts at 0 and changes only when the user picks an option,
     * not from the saved frequency.
     */
    private int intervalIndex;
    /**
     * Interval sent with every update; it comes from the saved checkFrequency, or stays 0 until a
     * pick when no setting is cached.
     */
    private int intervalMinutes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_heart_rate_setting;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.auto_heart_rate_detection), "", true);
        autoDetectionSwitch = findViewById(R.id.autoDetection);
        intervalLayout = findViewById(R.id.interval);
        rootView = findViewById(R.id.rootView);
        autoDetectionSwitch.setTitle(getString(R.string.auto_heart_rate_detection));
        intervalLayout.setTitle(getString(R.string.heart_rate_detection_interval));
        initIntervalPicker();

        heartRateSetting = BraceletManager.getInstance().getBraceletSetting();
        if (heartRateSetting != null) {
            // A stored value of 1 means automatic measurement is on; any other value turns the
            // switch off.
            if (heartRateSetting.getAutoCheckHeart() == 1) {
                autoDetectionSwitch.turnOn();
            } else {
                autoDetectionSwitch.turnOff();
            }
            intervalLayout.setStatusText(getString(R.string.time_interval_minutes, heartRateSetting.getCheckFrequency()));
            intervalMinutes = heartRateSetting.getCheckFrequency();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Runs only when checkConnected returns true; on SDK error it just shows a toast and does not
     * reset the switch or the interval label.
     */
    private void updateAutoMeasure(final boolean enable, final int frequency) {
        if (BraceletManager.getInstance().checkConnected(this)) {
            showLoading();
            BraceletManager.getSdk().setAutoMeasureHeart(enable, frequency, new ResultCallback() {
                @Override
                public void finished() {
                    saveAutoMeasure(enable, frequency);
                }

                @Override
                public void onError(Throwable throwable) {
                    hideLoading();
                    ToastUtils.show(getString(R.string.setting_up_fail));
                }
            });
        }
    }

    /**
     * The request bean holds the MAC, the on flag as 1 or 0, and the frequency in minutes.
     */
    private void saveAutoMeasure(final boolean enable, final int frequency) {
        final BraceletSettingBean setting = new BraceletSettingBean();
        setting.setMac(BraceletManager.getInstance().getMac());
        setting.setAutoCheckHeart(enable ? 1 : 0);
        setting.setCheckFrequency(frequency);
        InterfaceAPI.getInstance()
                .updateBraceletSetting(
                        setting,
                        new ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(JsonResponse jsonResponse) {
                                hideLoading();
                                // With nothing cached, the request bean itself becomes the cached
                                // setting, so it holds only these three fields.
                                if (heartRateSetting == null) {
                                    heartRateSetting = setting;
                                }
                                heartRateSetting.setAutoCheckHeart(enable ? 1 : 0);
                                heartRateSetting.setCheckFrequency(frequency);
                                BraceletManager.getInstance().saveBraceletSetting(heartRateSetting);
                                ToastUtils.show(getString(R.string.setting_up_success));
                            }

                            @Override
                            public void onReqFailed(JsonResponse jsonResponse, String errStr) {
                                hideLoading();
                                ToastUtils.show(getString(R.string.setting_up_fail));
                            }
                        }
                );
    }

    private void initIntervalPicker() {
        intervalOptions.add(getString(R.string.time_interval_minutes,15));
        intervalOptions.add(getString(R.string.time_interval_minutes,30));
        intervalOptions.add(getString(R.string.time_interval_minutes,60));
        intervalPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                // Index 0 is 15 minutes, 1 is 30, and any other index is 60, matching the order in
                // which the labels were added above.
                if (options1 == 0) {
                    intervalMinutes = 15;
                } else if (options1 == 1) {
                    intervalMinutes = 30;
                } else {
                    intervalMinutes = 60;
                }
                intervalLayout.setStatusText(getString(R.string.time_interval_minutes, intervalMinutes));
                intervalIndex = options1;
                // The on flag comes from the cached bean, not from the switch; with no cached
                // bean, the interval is sent with measurement off.
                updateAutoMeasure(heartRateSetting != null && heartRateSetting.getAutoCheckHeart() == 1, intervalMinutes);
            }
        }).setSubmitColor(getResources().getColor(R.color.color_00BBAA))
                .setCancelColor(getResources().getColor(R.color.color_00BBAA))
                .setTextColorCenter(getResources().getColor(R.color.color_00BBAA))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setTitleText(getString(R.string.heart_rate_detection_interval))
                .setDecorView(rootView)
                .build();
        intervalPicker.setPicker(intervalOptions);
    }

    private void showIntervalPicker(int index) {
        // initViews already builds the picker, so this call rebuilds it only if the field is null.
        if (intervalPicker == null) {
            initIntervalPicker();
        }
        intervalPicker.setSelectOptions(index);
        intervalPicker.show();
    }

    @Override
    protected void initListeners() {
        intervalLayout.setOnClickListener(this);
        autoDetectionSwitch.setOnSelectChangeListener(this);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interval:
                showIntervalPicker(intervalIndex);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectChanged(View view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.autoDetection:
                // Toggling sends the current intervalMinutes along with the new state, because the
                // bracelet call sets both values at once.
                updateAutoMeasure(isChecked, intervalMinutes);
                break;

            default:
                break;
        }
    }


}

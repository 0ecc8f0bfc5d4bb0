/*
 * Shows four switches for what the bracelet screen displays: music control, photo control, heart
 * rate and running. They start from the setting cached by BraceletManager, or all on when none is
 * cached. A change sends all four flags to the bracelet through the SDK. Once the bracelet has
 * accepted them, they are saved to the server, and the cached setting is updated only after the
 * server accepts them. The changed switch and its earlier state are kept in fields, so a missing
 * connection, an SDK error or a missing camera permission can put it back.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.ginshell.sdk.ResultCallback;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineSwitchLayout;

public class DisplaySettingActivity extends BaseActivity implements LineSwitchLayout.OnSelectChangeListener {

    /**
     * Null when nothing is cached; saveDisplaySettings creates it on the first successful save.
     */
    private BraceletSettingBean braceletSetting;
    private LineSwitchLayout musicSwitch;
    private LineSwitchLayout photoSwitch;
    private LineSwitchLayout heartRateSwitch;
    private LineSwitchLayout runningSwitch;
    /**
     * Set on every change by onSelectChanged and read only by restoreChangedSwitch.
     */
    private LineSwitchLayout changedSwitch;
    private boolean changedSwitchWasOn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_display_setting;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getResources().getString(R.string.displaySetting), "", true);
        musicSwitch = findViewById(R.id.musicSetting);
        photoSwitch = findViewById(R.id.takePhotoSetting);
        heartRateSwitch = findViewById(R.id.heartRateSetting);
        runningSwitch = findViewById(R.id.runningSetting);
        musicSwitch.setTitle(getResources().getString(R.string.music_control));
        photoSwitch.setTitle(getResources().getString(R.string.take_photo_control));
        heartRateSwitch.setTitle(getResources().getString(R.string.heart_rate));
        runningSwitch.setTitle(getResources().getString(R.string.running));
        // The switches start on, so with no cached setting all four show as on.
        musicSwitch.turnOn();
        photoSwitch.turnOn();
        heartRateSwitch.turnOn();
        runningSwitch.turnOn();

        braceletSetting = BraceletManager.getInstance().getBraceletSetting();
        if (braceletSetting != null) {
            if (braceletSetting.getShowMusicControl() == 1) {
                musicSwitch.turnOn();
            } else {
                musicSwitch.turnOff();
            }

            if (braceletSetting.getShowPhotoControl() == 1) {
                photoSwitch.turnOn();
            } else {
                photoSwitch.turnOff();
            }

            if (braceletSetting.getShowHeartRate() == 1) {
                heartRateSwitch.turnOn();
            } else {
                heartRateSwitch.turnOff();
            }

            if (braceletSetting.getShowRun() == 1) {
                runningSwitch.turnOn();
            } else {
                runningSwitch.turnOff();
            }

            // When photo control is already on, camera permission is checked, and requested if
            // needed, as soon as the screen opens.
            if (braceletSetting.getShowPhotoControl() == 1) {
                checkCameraPermission();
            }
        }
    }

    @Override
    protected void initListeners() {
        musicSwitch.setOnSelectChangeListener(this);
        photoSwitch.setOnSelectChangeListener(this);
        heartRateSwitch.setOnSelectChangeListener(this);
        runningSwitch.setOnSelectChangeListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Reports whether the camera permission was granted at the time of the call. On Android 6.0
     * and later it also asks for it when missing. The answer to that request is not waited for, so
     * the return value is the state before asking.
     */
    private boolean checkCameraPermission() {
        boolean isOk = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isOk) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
        return isOk;
    }

    // Puts the switch the user changed back as it was, since the change was not made
    private void restoreChangedSwitch() {
        changedSwitch.setIsOpen(changedSwitchWasOn);
    }

    private void sendScreenContent (final boolean musicOn, final boolean photoOn, final boolean heartRateOn, final boolean runningOn) {
        // With no connection nothing is sent and the switch goes back at once.
        if (BraceletManager.getInstance().checkConnected(this)) {
            showLoading();
            // The SDK takes heart rate, music, photo, running in that order, not this method's order.
            BraceletManager.getSdk().setScreenContent(heartRateOn, musicOn, photoOn, runningOn, new ResultCallback() {
                @Override
                public void finished() {
                    // The server is updated only after the bracelet has accepted the new content.
                    saveDisplaySettings(musicOn, photoOn, heartRateOn, runningOn);
                }

                @Override
                public void onError(Throwable throwable) {
                    hideLoading();
                    restoreChangedSwitch();
                    ToastUtils.show(getString(R.string.setting_up_fail));
                }
            });
        } else {
            restoreChangedSwitch();
        }
    }

    private void saveDisplaySettings (final boolean musicOn, final boolean photoOn,
                                      final boolean heartRateOn, final boolean runningOn) {
        // The request carries only the MAC and the four flags, each as 1 for on and 0 for off.
        BraceletSettingBean bean = new BraceletSettingBean();
        bean.setMac(BraceletManager.getInstance().getMac());
        bean.setShowMusicControl(musicOn ? 1 : 0);
        bean.setShowPhotoControl(photoOn ? 1 : 0);
        bean.setShowHeartRate(heartRateOn ? 1 : 0);
        bean.setShowRun(runningOn ? 1 : 0);
        InterfaceAPI.getInstance().updateBraceletSetting(bean, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                // The cached setting changes only here, after the server has accepted the values.
                if (braceletSetting == null) {
                    braceletSetting = new BraceletSettingBean();
                }
                braceletSetting.setMac(BraceletManager.getInstance().getMac());
                braceletSetting.setShowMusicControl(musicOn ? 1 : 0);
                braceletSetting.setShowPhotoControl(photoOn ? 1 : 0);
                braceletSetting.setShowHeartRate(heartRateOn ? 1 : 0);
                braceletSetting.setShowRun(runningOn ? 1 : 0);
                BraceletManager.getInstance().saveBraceletSetting(braceletSetting);
                ToastUtils.show(getString(R.string.setting_up_success));
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                hideLoading();
                ToastUtils.show(getString(R.string.setting_up_fail));
            }
        });
    }

    @Override
    public void onSelectChanged(View view, boolean isChecked) {
        // isChecked is the new state, so the earlier state is its opposite: when music is turned
        // off, isChecked is false and changedSwitchWasOn is true.
        changedSwitch = (LineSwitchLayout) view;
        changedSwitchWasOn = !isChecked;
        switch (view.getId()) {
            // 音乐控制
            case R.id.musicSetting:
                // Sends the new value for the changed switch and the current state of the other
                // three.
                sendScreenContent(isChecked, photoSwitch.isOpen(), heartRateSwitch.isOpen(), runningSwitch.isOpen());
                break;
            // 拍照控制
            case R.id.takePhotoSetting:
                // Only turning photo control on needs the camera permission; turning it off goes
                // straight to the bracelet.
                if (isChecked) {
                    if (!checkCameraPermission()) {
                        restoreChangedSwitch();
                        ToastUtils.show(getString(R.string.camera_permission_tips));
                        return;
                    }
                }
                sendScreenContent(musicSwitch.isOpen(), isChecked, heartRateSwitch.isOpen(), runningSwitch.isOpen());
                break;
            // 心率测试
            case R.id.heartRateSetting:
                sendScreenContent(musicSwitch.isOpen(), photoSwitch.isOpen(), isChecked, runningSwitch.isOpen());
                break;
            // 运动步数
            case R.id.runningSetting:
                sendScreenContent(musicSwitch.isOpen(), photoSwitch.isOpen(), heartRateSwitch.isOpen(), isChecked);
                break;
        }
    }
}

/*
 * Lets the user switch the bracelet's phone call, message, wechat and qq reminders on and off and
 * set a no-disturb time window. initData fills the switches from the setting bean cached by
 * BraceletManager; when there is none, it turns every switch on. Each switch change flows through
 * onSelectChanged, toggleRemind and saveRemindSwitches, which write the flags into that shared
 * bean, store it locally and upload it. The no-disturb window is edited in NoDisturbModeActivity
 * and comes back through onActivityResult, which refreshes the label and then saves and uploads
 * the same way.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.bluetooth.BlueToothUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineItemLayout;
import com.ralnolio.familyhealth.widget.LineSwitchLayout;

public class BraceletRemindActivity extends BaseActivity implements View.OnClickListener, LineSwitchLayout.OnSelectChangeListener {
    private LineSwitchLayout messageSwitch, phoneCallSwitch, wechatSwitch, qqSwitch;
    private LineItemLayout noDisturbItem;

    /**
     * Last known no-disturb state, read from the bean or from the edit screen's result; start and
     * end may be null, in which case the label is not updated.
     */
    private boolean noDisturbEnabled;
    private String noDisturbStart, noDisturbEnd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_remind_setting;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.braceletRemind), "", true);

        phoneCallSwitch = findViewById(R.id.phoneCallRemind);
        messageSwitch = findViewById(R.id.messageRemind);
        wechatSwitch = findViewById(R.id.wechatRemind);
        qqSwitch = findViewById(R.id.qqRemind);
        noDisturbItem = findViewById(R.id.noDisturbMode);

        phoneCallSwitch.setTitle(getString(R.string.phone_call_remind));
        messageSwitch.setTitle(getString(R.string.message_remind));
        wechatSwitch.setTitle(getString(R.string.wechat_remind));
        qqSwitch.setTitle(getString(R.string.qq_remind));
        noDisturbItem.setTitle(getString(R.string.no_disturb_mode));
    }

    @Override
    protected void initListeners() {
        noDisturbItem.setOnClickListener(this);
        phoneCallSwitch.setOnSelectChangeListener(this);
        messageSwitch.setOnSelectChangeListener(this);
        wechatSwitch.setOnSelectChangeListener(this);
        qqSwitch.setOnSelectChangeListener(this);
    }

    @Override
    protected void initData() {
        // A null bean means no settings are cached, which selects the all-on defaults in the else
        // branch.
        BraceletSettingBean mBluetoothSettings = BraceletManager.getInstance().getBraceletSetting();//设置
        if (mBluetoothSettings != null) {
            // Bean flags are ints where 1 means on; any other value shows the switch as off.
            phoneCallSwitch.setIsOpen(mBluetoothSettings.getCallAlert() == 1);
            messageSwitch.setIsOpen(mBluetoothSettings.getMsgAlert() == 1);
            wechatSwitch.setIsOpen(mBluetoothSettings.getWechatAlert() == 1);
            qqSwitch.setIsOpen(mBluetoothSettings.getQqAlert() == 1);

            // Notification access is requested when any of the three message-style reminders is
            // on, while the call reminder requests the call permission separately below.
            if (mBluetoothSettings.getMsgAlert() == 1 || mBluetoothSettings.getWechatAlert() == 1 || mBluetoothSettings.getQqAlert() == 1)
                BlueToothUtils.requestNotificationPermission(BraceletRemindActivity.this);

            if (mBluetoothSettings.getCallAlert() == 1)
                checkCallPermission(BraceletRemindActivity.this);
            noDisturbEnabled = mBluetoothSettings.getNotAlert() == 1;
            noDisturbStart = mBluetoothSettings.getNotAlertStart();
            noDisturbEnd = mBluetoothSettings.getNotAlertEnd();
            showNoDisturbRange();
        } else {
            // With no stored settings, every reminder is shown as on and both permissions are
            // requested.
            phoneCallSwitch.turnOn();
            messageSwitch.turnOn();
            wechatSwitch.turnOn();
            qqSwitch.turnOn();

            BlueToothUtils.requestNotificationPermission(BraceletRemindActivity.this);

            checkCallPermission(BraceletRemindActivity.this);
        }
    }

    /**
     * 获取拨打电话权限
     *
     * @param activity
     */
    public static void checkCallPermission(Activity activity) {
        PackageManager pkgManager = activity.getPackageManager();
        // The check runs on every API level, but a request is only made on 23 and above, where
        // permissions are granted at runtime; below that the method does nothing.
        boolean result = pkgManager.checkPermission(Manifest.permission.CALL_PHONE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!result) {//没有权限
                // 请求权限
                String[] permission = {Manifest.permission.CALL_PHONE};
                activity.requestPermissions(permission, 0);
            }
        }
    }

    /**
     * All four flags are rewritten from the current switch states, not just the one that changed.
     * Nothing is saved when checkConnected fails or no bean is cached, and the switch is not moved
     * back.
     */
    private void saveRemindSwitches(boolean isOpenPhoneCall, boolean isOpenMessage, boolean isOpenWeChat, boolean isOpenQQ) {
        if (BraceletManager.getInstance().checkConnected(this)) {
            BraceletSettingBean mBluetoothSettings = BraceletManager.getInstance().getBraceletSetting();
            if (mBluetoothSettings == null) return;
            mBluetoothSettings.setCallAlert(isOpenPhoneCall ? 1 : 0);
            mBluetoothSettings.setMsgAlert(isOpenMessage ? 1 : 0);
            mBluetoothSettings.setWechatAlert(isOpenWeChat ? 1 : 0);
            mBluetoothSettings.setQqAlert(isOpenQQ ? 1 : 0);
            BraceletManager.getInstance().saveBraceletSetting(mBluetoothSettings);
            // The local save happens first, so a failed upload leaves the local copy changed; the
            // outcome is only reported as a toast.
            uploadSettings(mBluetoothSettings);
        }
    }

    private void uploadSettings(BraceletSettingBean settings) {
        InterfaceAPI.getInstance().uploadBraceletSetting(settings, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse resultInfo) {
                ToastUtils.show(getString(R.string.setting_up_success));
            }

            @Override
            public void onReqFailed(JsonResponse errorMsg, String errorCode) {
                ToastUtils.show(getString(R.string.setting_up_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noDisturbMode:
                // Request code 0 is not checked in onActivityResult, so any returned Intent is
                // read as a no-disturb result.
                navigateForResult(null, NoDisturbModeActivity.class, 0);
                break;
        }
    }

    /**
     * Turning a reminder on is gated on notification permission. Without it, only the permission
     * request is made and nothing is saved. Turning one off always saves.
     */
    private void toggleRemind(LineSwitchLayout toggle) {
        // isOpen already reflects the new state here. For example, turning the message switch on
        // without notification access only requests it, so that change is saved by a later toggle.
        if (toggle.isOpen()) {
            if (BlueToothUtils.hasNotificationPermission(this)) {
                saveRemindSwitches(phoneCallSwitch.isOpen(), messageSwitch.isOpen(), wechatSwitch.isOpen(), qqSwitch.isOpen());
            } else {
                BlueToothUtils.requestNotificationPermission(this);
            }
        } else
            saveRemindSwitches(phoneCallSwitch.isOpen(), messageSwitch.isOpen(), wechatSwitch.isOpen(), qqSwitch.isOpen());
    }

    @Override
    public void onSelectChanged(View v, boolean isCheck) {
        // The view id picks which switch to pass, so each of the four ids needs its own case.
        switch (v.getId()) {
            case R.id.phoneCallRemind:
                toggleRemind(phoneCallSwitch);
                break;
            case R.id.messageRemind:
                toggleRemind(messageSwitch);
                break;
            case R.id.wechatRemind:
                toggleRemind(wechatSwitch);
                break;
            case R.id.qqRemind:
                toggleRemind(qqSwitch);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent keeps the previous values and saves nothing.
        if (data == null) return;
        // These extra keys must match the ones the edit screen puts. A missing "enable" extra
        // reads as false, and missing times read as null.
        noDisturbEnabled = data.getBooleanExtra("enable", false);
        noDisturbStart = data.getStringExtra("start_time");
        noDisturbEnd = data.getStringExtra("end_time");
        showNoDisturbRange();
        saveNoDisturb(noDisturbEnabled, noDisturbStart, noDisturbEnd);
    }

    /**
     * Unlike saveRemindSwitches, this path does not check the connection before saving and
     * uploading.
     */
    private void saveNoDisturb(boolean enabled, String start, String end) {
        BraceletSettingBean mBluetoothSettings = BraceletManager.getInstance().getBraceletSetting();
        if (mBluetoothSettings == null) return;
        mBluetoothSettings.setNotAlert(enabled ? 1 : 0);
        mBluetoothSettings.setNotAlertStart(start);
        mBluetoothSettings.setNotAlertEnd(end);
        BraceletManager.getInstance().saveBraceletSetting(mBluetoothSettings);
        uploadSettings(mBluetoothSettings);
    }

    // Shows the no-disturb time range once both ends are known
    private void showNoDisturbRange() {
        // For example, a start of "22:00" and an end of "07:00" show "22:00-07:00"; if either is
        // empty, the previous text stays.
        if (!TextUtils.isEmpty(noDisturbStart) && !TextUtils.isEmpty(noDisturbEnd)) {
            noDisturbItem.setStatusText(noDisturbStart + "-" + noDisturbEnd);
        }
    }
}

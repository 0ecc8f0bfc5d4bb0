/*
 * Toggles the bracelet's movement reminder from a single switch. The switch starts from the cached
 * bracelet setting (on when actAlert is 1), or on when no setting is cached. Each change is first
 * sent to the bracelet through the SDK, and the new value is posted to the server only after the
 * bracelet reports success. The cached setting is updated only after the server accepts the value,
 * so a failure at either step leaves the cache unchanged.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.view.View;

import cn.leo.click.SingleClick;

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

public class MoveRemindSettingActivity extends BaseActivity implements View.OnClickListener, LineSwitchLayout.OnSelectChangeListener {

    private LineSwitchLayout moveRemindSwitch;

    private BraceletSettingBean braceletSetting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_move_remind_setting;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.moveRemind), "", true);
        moveRemindSwitch = findViewById(R.id.switchMoveRemind);
        moveRemindSwitch.setTitle(getString(R.string.moveRemind));
        braceletSetting = BraceletManager.getInstance().getBraceletSetting();
        // With no cached setting there is nothing to read, so the switch defaults to on.
        if (braceletSetting != null) {
            moveRemindSwitch.setIsOpen(braceletSetting.getActAlert() == 1);
        } else {
            moveRemindSwitch.turnOn();
        }
    }

    @Override
    protected void initListeners() {
        moveRemindSwitch.setOnSelectChangeListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    @SingleClick
    public void onClick(View v) {

    }

    @Override
    public void onSelectChanged(View view, boolean selected) {
        switch (view.getId()) {
            case R.id.switchMoveRemind:
                updateSitReminder(selected);
                break;
        }
    }

    /**
     * Does nothing when checkConnected reports no connection, and the switch is left in its
     * toggled state. Otherwise the loading indicator stays up across both the device call and the
     * server call, and whichever callback ends the chain hides it.
     */
    private void updateSitReminder(boolean sit) {
        if (BraceletManager.getInstance().checkConnected(this)) {
            showLoading();
            BraceletManager.getSdk().setSitReminder(sit, new ResultCallback() {
                @Override
                public void finished() {
                    saveSitReminderToServer(sit);
                }

                @Override
                public void onError(Throwable throwable) {
                    hideLoading();
                    ToastUtils.show(getString(R.string.setting_up_fail));
                }
            });
        }
    }

    private void saveSitReminderToServer(boolean sit) {
        // The request carries only the MAC and the reminder flag, encoded as 1 for on and 0 for
        // off, rather than the whole cached setting.
        BraceletSettingBean setting = new BraceletSettingBean();
        setting.setMac(BraceletManager.getInstance().getMac());
        setting.setActAlert(sit ? 1 : 0);
        InterfaceAPI.getInstance().updateBraceletSetting(setting, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                // When nothing was cached at start-up, the server still gets the change but no
                // local copy is written.
                if (braceletSetting != null) {
                    braceletSetting.setActAlert(sit ? 1 : 0);
                    BraceletManager.getInstance().saveBraceletSetting(braceletSetting);
                }
                ToastUtils.show(getString(R.string.setting_up_success));
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String msgTip) {
                hideLoading();
                ToastUtils.show(getString(R.string.setting_up_fail));
            }
        });
    }

}

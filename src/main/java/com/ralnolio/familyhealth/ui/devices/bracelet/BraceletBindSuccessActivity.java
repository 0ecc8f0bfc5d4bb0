/*
 * Confirms a successful bracelet binding and shows the task tip passed in the launching intent. It
 * then offers two exits: the device home screen, reached through the main screen, or the bracelet
 * settings.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.TaskInfoBean;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.home.HomeDeviceActivity;

public class BraceletBindSuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView lookButton,settingButton;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_bind_success;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setupToolbar("",
                getResources().getString(R.string.bind_success),
                "",true);

        lookButton=findViewById(R.id.tvLook);
        settingButton=findViewById(R.id.tvSetting);
    }


    @Override
    protected void initListeners() {
        // Both buttons share one onClick handler, which switches on the view id.
        lookButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        // The launching intent must carry a serializable TaskInfoBean under the taskInfo key. It
        // is handed to the inherited taskSuccessTip for display.
        TaskInfoBean bean=(TaskInfoBean) this.getIntent().getExtras().getSerializable("taskInfo");
        taskSuccessTip.showTip(bean);
    }

    @SingleClick()
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvLook:
                // The two calls run in order: the main screen is started first, then the device
                // home screen.
                navigateAndFinish(NewMainActivity.class,null);// 进入主页面
                navigateAndFinish(HomeDeviceActivity.class,null);
                break;
            case R.id.tvSetting:
                // The settings button goes straight to bracelet settings, without opening the main
                // screen first.
                navigateAndFinish(BraceletSettingActivity.class,null);
                break;
        }
    }
}

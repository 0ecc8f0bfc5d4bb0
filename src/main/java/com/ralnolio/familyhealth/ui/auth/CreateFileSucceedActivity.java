/*
 * Shown once the profile is complete: on setup it posts an UpdateHomePageView event on the default
 * EventBus so subscribers can refresh the home page, then offers two ways on. Binding a device
 * opens DeviceListActivity with isJumpHome set, while skipping opens NewMainActivity with index 0,
 * and either way this screen is finished.
 */
package com.ralnolio.familyhealth.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.event.UpdateHomePageView;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.devices.DeviceListActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建档案成功
 */
public class CreateFileSucceedActivity extends BaseActivity implements View.OnClickListener {

    private Button btnBindDevice, btnNoBind;

    @Override
    protected void initViews() {
        btnBindDevice = findViewById(R.id.btnBindDevice);
        btnNoBind = findViewById(R.id.btnNoBind);

        // Posted in initViews, so it fires as soon as this screen is built, before and regardless
        // of which button is later pressed.
        EventBus.getDefault().post(new UpdateHomePageView());
    }

    @Override
    protected void initListeners() {
        btnBindDevice.setOnClickListener(this);
        btnNoBind.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBindDevice:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isJumpHome", true);
                navigateAndFinish(DeviceListActivity.class, bundle);
                break;

            case R.id.btnNoBind:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("index", 0);
                navigateAndFinish(NewMainActivity.class, bundle1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_file_succeed;
    }
}

/*
 * Shows the bind-success screen. On setup it reads a TaskInfoBean from the "taskInfo" extra and
 * passes it to taskSuccessTip.showTip. Its single button leaves through navigateAndFinish, first
 * for NewMainActivity and then for HomeDeviceActivity.
 */
package com.ralnolio.familyhealth.ui.devices.medicalkit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.TaskInfoBean;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.home.HomeDeviceActivity;

/**
 * 绑定小熊智慧药箱成功
 */
public class BindMedicalSucceedActivity extends BaseActivity implements View.OnClickListener {

    private Button lookDataButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_medical_succeed;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.bind_succeed), "", true);
        lookDataButton = findViewById(R.id.btnLookData);
    }

    @Override
    protected void initListeners() {
        lookDataButton.setOnClickListener(this);
        //这里添加绑定任务成功的完成情况
        Bundle b = getIntent().getExtras();
        // This requires the launching intent to carry extras; if getExtras() returns null, this
        // line throws a NullPointerException.
        TaskInfoBean info = (TaskInfoBean) b.getSerializable("taskInfo");
        taskSuccessTip.showTip(info);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnLookData){
            // Both targets are requested in turn, with HomeDeviceActivity last.
            navigateAndFinish(NewMainActivity.class,null);
            navigateAndFinish(HomeDeviceActivity.class,null);
        }
    }
}

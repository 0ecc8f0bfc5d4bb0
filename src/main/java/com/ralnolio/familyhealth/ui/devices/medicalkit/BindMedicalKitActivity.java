/*
 * Lets the user link a medical kit to their phone number using a verification code. The get-code
 * button requests a code for the phone and, when the request succeeds, starts a countdown on that
 * button. The bind button looks up the kit registered to the phone; on success it opens
 * BearInfoListActivity with the returned user id, device number, phone and code, then closes this
 * screen. The two text watchers only recolour the buttons, so every click is checked again in
 * onClick. The timer field is shared by both request paths and by onDestroy.
 */
package com.ralnolio.familyhealth.ui.devices.medicalkit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.home.BearInfoListActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.DownTimerCode;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.HashMap;

/**
 * 绑定小熊智慧医疗包
 */
public class BindMedicalKitActivity extends BaseActivity implements View.OnClickListener {

    private EditText       phoneEdit,verCodeEdit;
    private Button getCodeButton,bindButton;
    /**
     * Countdown shown on getCodeButton. It is created only after a code request or kit lookup
     * succeeds, so it may still be null in onDestroy.
     */
    private DownTimerCode timer;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_medical_kit;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.bind_bear_medical_kit), "", true);

        phoneEdit = findViewById(R.id.etActivePhone);
        verCodeEdit = findViewById(R.id.etActiveVerCode);
        getCodeButton = findViewById(R.id.btnGetActiveVerCode);
        bindButton = findViewById(R.id.btnBind);
        // The watchers are attached only after all four views are bound, because each watcher
        // reads the other input field.
        setupInputWatchers();
    }

    @Override
    protected void initListeners() {
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Both values are trimmed on every click. Each case checks them again, because setting a
        // grey background does not disable a button.
        String phone = phoneEdit.getText().toString().trim();
        String verCode = verCodeEdit.getText().toString().trim();
        switch (v.getId()){
            case R.id.btnGetActiveVerCode:
                // An empty phone gets its own prompt before the format check in
                // AppUtils.isPhoneNumber runs.
                if(StringUtils.isEmpty(phone)) {
                    ToastUtils.show(getString(R.string.input_phone));
                    return;
                }
                if(!AppUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(getString(R.string.input_right_phone_number));
                    return;
                }
                requestVerCode(phone);
                break;
            case R.id.btnBind:
                if(StringUtils.isEmpty(phone)) {
                    ToastUtils.show(getString(R.string.input_phone));
                    return;
                }
                if(!AppUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(getString(R.string.input_right_phone_number));
                    return;
                }
                // The code is only checked for being non-empty here; bindDevice passes it on
                // exactly as entered.
                if(StringUtils.isEmpty(verCode)){
                    ToastUtils.show(getString(R.string.input_verification_code));
                    return;
                }
                bindDevice(phone,verCode);
                break;
            default:
                break;

        }
    }

    /**
     * 输入框监听 改变按钮状态
     */
    private void setupInputWatchers() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone is not trimmed here. For example, ten digits plus a trailing space
                // have length 11 and highlight the get-code button, while onClick trims the value
                // before validating it.
                String phone = s.toString();
                String verCode = verCodeEdit.getText().toString().trim();

                // Eleven or more characters is the threshold for highlighting the get-code button;
                // shorter input keeps the grey background.
                if(!StringUtils.isEmpty(phone) && phone.length() >= 11){
                    //获取验证码
                    getCodeButton.setBackgroundResource(R.drawable.btn_click_bg);
                } else {
                    getCodeButton.setBackgroundResource(R.drawable.bg_btn_gray_radius);
                }

                // The bind button is highlighted only when both fields are non-empty. The code
                // watcher below applies the same test, so an edit to either field updates it.
                if(!StringUtils.isEmpty(phone.trim()) && !StringUtils.isEmpty(verCode)){
                    bindButton.setBackgroundResource(R.drawable.btn_click_bg);
                } else {
                    bindButton.setBackgroundResource(R.drawable.bg_btn_gray_radius);
                }

            }
        });


        verCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here the code is tested untrimmed, so a code typed as only spaces still
                // highlights the bind button. The trimmed check in onClick still rejects it.
                String verCode = s.toString();
                String phone = phoneEdit.getText().toString().trim();
                if(!StringUtils.isEmpty(verCode) && !StringUtils.isEmpty(phone)){
                    bindButton.setBackgroundResource(R.drawable.btn_click_bg);
                } else {
                    bindButton.setBackgroundResource(R.drawable.bg_btn_gray_radius);
                }

            }
        });

    }

    /**
     * 获取验证码
     * @param phone 手机号
     */
    private void requestVerCode(String phone){
        // A countdown starts only after the server accepts the request. On failure the server's
        // error text is shown and no countdown starts.
        InterfaceAPI.getInstance().sendVerificationCode(phone, 3, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                timer = new DownTimerCode(BindMedicalKitActivity.this, getCodeButton);
                timer.start();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                ToastUtils.show(errString);
            }
        });
    }

    /**
     * 验证并绑定设备
     * @param phone 手机号
     * @param vercode 验证码
     */
    private void bindDevice(String phone, String vercode){
        // The loading indicator is hidden again in both callbacks.
        showLoading();
        InterfaceAPI.getInstance().getMedicalKitByPhone(phone, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                // Any running countdown is cancelled before a new one is created on the same
                // button, so two never tick on it together.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new DownTimerCode(BindMedicalKitActivity.this, getCodeButton);
                timer.start();
                // The response data is parsed as a string map. Its userId and deviceNo entries are
                // passed on as imrId and mac.
                HashMap<String,String> map = response.getData(new TypeToken<HashMap>(){});
                String imrId = map.get("userId");
                String mac = map.get("deviceNo");
                BearInfoListActivity.launch(BindMedicalKitActivity.this,imrId,mac,phone,vercode);
                // Closing this screen after the launch means Back does not return to the bind
                // form.
                finish();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                hideLoading();
                // Every failure is reported as the phone not yet having an activated kit;
                // errString is not shown.
                ToastUtils.show("该手机号还未激活小熊智慧药箱");
            }
        });

    }
}

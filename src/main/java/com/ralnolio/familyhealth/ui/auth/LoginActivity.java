/*
 * Logs the user in with a phone number and an SMS code, using two requests chained through
 * callbacks. Requesting a code validates the phone, disables the button, and starts a 60-second
 * countdown once the code is sent. Logging in validates both fields and shows a loading dialog. On
 * success it stores the returned credentials, starts the IM login, uploads any stored push client
 * id, then fetches the profile. Either outcome of that fetch ends in onLoginSuccess, which hides
 * the dialog, posts the login event and closes the page.
 */
package com.ralnolio.familyhealth.ui.auth;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.LoginInfo;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.sevice.GetuiIntentService;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录：手机号 + 短信验证码
 * 登录成功后保存 token、云信账号、用户 id，上传推送 clientid，缓存个人信息，发出 LoginEvent，
 * 回到进入前的页面；还没有健康档案时进入建档
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 验证码重新获取的倒计时（毫秒）
     */
    private static final long CODE_COUNT_DOWN = 60 * 1000;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private Button loginButton;
    private CountDownTimer countDownTimer;
    /**
     * 登录返回的是否已建立健康档案
     */
    private boolean healthFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.login_title), "", true);
        phoneEdit = findViewById(R.id.etPhone);
        codeEdit = findViewById(R.id.etCode);
        getCodeView = findViewById(R.id.tvGetCode);
        loginButton = findViewById(R.id.btnLogin);
    }

    @Override
    protected void initListeners() {
        getCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:
                sendCode();
                break;
            case R.id.btnLogin:
                login();
                break;
        }
    }

    /**
     * 校验手机号，不合法时提示并返回 null
     */
    private String checkPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.login_phone_empty));
            return null;
        }
        if (!AppUtils.isPhoneNumber(phone)) {
            ToastUtils.show(getString(R.string.login_phone_error));
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        // Disabled before the request so repeated taps cannot send several codes.
        getCodeView.setEnabled(false);
        InterfaceAPI.getInstance().sendVerificationCode(phone, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                ToastUtils.show(getString(R.string.login_code_sent));
                startCountDown();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                // Re-enabled only on failure; after a success the countdown keeps the button
                // disabled until onFinish.
                getCodeView.setEnabled(true);
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void startCountDown() {
        // Ticks once a second over CODE_COUNT_DOWN, 60,000 ms.
        countDownTimer = new CountDownTimer(CODE_COUNT_DOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 42,700 ms left shows 42.
                getCodeView.setText(getString(R.string.login_code_count_down, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText(getString(R.string.login_get_code));
            }
        };
        countDownTimer.start();
    }

    private void login() {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.login_code_empty));
            return;
        }
        // Stays up across both requests and is hidden only in onReqFailed or onLoginSuccess.
        showLoading();
        InterfaceAPI.getInstance().login(phone, code, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                LoginInfo info = result.getData(LoginInfo.class);
                PreUtils preUtils = PreUtils.getInstance();
                preUtils.putString("token", info.getToken());
                preUtils.putString("imId", info.getImId());
                preUtils.putString("imToken", info.getImToken());
                // The user id is stored in its string form.
                preUtils.putString("userId", String.valueOf(info.getUserId()));
                // Records the login moment in epoch milliseconds under time_refresh_token.
                preUtils.putLong("time_refresh_token", System.currentTimeMillis());
                // 用刚保存的云信账号登录云信，登录后即可聊天
                NIMClient.getService(AuthService.class).login(BaseApplication.getInstance().buildLoginInfo());
                // 未登录时收到的推送 clientid，登录后上传
                String clientId = preUtils.getString("clientid");
                if (!StringUtils.isEmpty(clientId)) {
                    GetuiIntentService.registerClient(LoginActivity.this, clientId);
                }
                // Kept in a field because it is read in onLoginSuccess, after the second request
                // returns.
                healthFile = info.isHealthFile();
                loadUserInfo();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * 缓存个人信息（个人信息页读取 "user_info"），之后通知登录成功并返回
     */
    private void loadUserInfo() {
        InterfaceAPI.getInstance().getUserInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // If this request fails, whatever was stored under user_info before stays.
                PreUtils.getInstance().putObject("user_info", result.getData(UserInfo.class));
                onLoginSuccess();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                // 个人信息可稍后再取，登录本身已成功
                onLoginSuccess();
            }
        });
    }

    private void onLoginSuccess() {
        hideLoading();
        ToastUtils.show(getString(R.string.login_success));
        LoginEvent event = new LoginEvent();
        event.isLogin = true;
        // Posted before finish, so every registered BaseActivity, this page included, gets
        // onLoginStatusChanged(true).
        EventBus.getDefault().post(event);
        // 还没有健康档案的新用户接着建档
        if (!healthFile) {
            // Started just before this page finishes, so the user lands in the archive page. With
            // a health file, the user returns straight to the page they came from.
            navigateTo(CreateFileActivity.class, null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick or finish touches the view after the page is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}

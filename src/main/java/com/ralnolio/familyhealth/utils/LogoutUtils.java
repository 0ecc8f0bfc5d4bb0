/*
 * Signs the user out on the UI thread. It removes the stored login keys and logs out of the NIM
 * service. It then posts a LoginEvent with isLogin false, starts the main page and finishes the
 * given activity.
 */
package com.ralnolio.familyhealth.utils;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.ui.NewMainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 退出登录：清除登录信息，通知各页面并回到主页面
 */
public class LogoutUtils {
    /**
     * Every stored login value that logout removes; a stored value not listed here is kept after
     * logout.
     */
    private static final String[] LOGIN_KEYS = {"token", "time_refresh_token", "imId", "imToken", "userId", "user_info"};

    /**
     * 可在任意线程调用（网页的 JS 接口在它自己的线程上）：收到 LoginEvent 的页面会改动界面，所以在主线程退出
     */
    public static void logout(Activity activity) {
        activity.runOnUiThread(() -> {
            PreUtils preUtils = PreUtils.getInstance();
            for (String key : LOGIN_KEYS) {
                preUtils.remove(key);
            }
            // 云信账号随登录一起登出
            NIMClient.getService(AuthService.class).logout();
            LoginEvent event = new LoginEvent();
            event.isLogin = false;
            // Posted after the keys are removed, so subscribers that read the stored login state
            // see the user as logged out.
            EventBus.getDefault().post(event);
            // 回到主页面，关闭当前页
            activity.startActivity(new Intent(activity, NewMainActivity.class));
            activity.finish();
        });
    }
}

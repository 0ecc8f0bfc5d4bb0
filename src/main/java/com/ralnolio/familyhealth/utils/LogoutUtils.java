package com.ralnolio.familyhealth.utils;

import android.app.Activity;
import android.content.Intent;

import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.ui.NewMainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 退出登录：清除登录信息，通知各页面并回到主页面
 */
public class LogoutUtils {
    private static final String[] LOGIN_KEYS = {"token", "time_refresh_token", "imId", "imToken", "userId", "user_info"};

    public static void logout(Activity activity) {
        PreUtils preUtils = PreUtils.getInstance();
        for (String key : LOGIN_KEYS) {
            preUtils.remove(key);
        }
        LoginEvent event = new LoginEvent();
        event.isLogin = false;
        EventBus.getDefault().post(event);
        // 回到主页面，关闭当前页
        activity.startActivity(new Intent(activity, NewMainActivity.class));
        activity.finish();
    }
}

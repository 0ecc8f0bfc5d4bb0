package com.ralnolio.familyhealth.mode.event;

/**
 * 登录、退出登录时发出；isLogin 为 false 表示已退出
 */
public class LoginEvent {
    public boolean isLogin;
}

/*
 * Read-only result of login or token refresh, also carrying the mobile number and whether a health
 * file exists.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 登录、刷新 token 的返回：token、用户 id、云信账号（imId、imToken）
 */
public class LoginInfo {
    private String token;
    /**
     * Numeric user id, separate from the string imId chat account.
     */
    private int userId;
    private String imId;
    private String imToken;
    private String mobile;
    private boolean healthFile;

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public String getImId() {
        return imId;
    }

    public String getImToken() {
        return imToken;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * 是否已建立健康档案
     */
    public boolean isHealthFile() {
        return healthFile;
    }
}

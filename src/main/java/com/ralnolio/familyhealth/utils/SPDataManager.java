/*
 * Reads login state and user fields through PreUtils, so PreUtils.init must have run before any
 * call.
 */
package com.ralnolio.familyhealth.utils;

/**
 * 登录状态与用户信息，数据存在 PreUtils 中
 */
public class SPDataManager {
    private static final SPDataManager instance = new SPDataManager();

    public static SPDataManager getInstance() {
        return instance;
    }

    public boolean isLogin() {
        // A token stored as the text null counts as logged out, since StringUtils.isEmpty treats
        // it as empty.
        return !StringUtils.isEmpty(PreUtils.getInstance().getString("token"));
    }

    public String getUserId() {
        return PreUtils.getInstance().getString("userId");
    }

    /**
     * 消息页打开时是否回到顶部
     */
    public boolean shouldScrollToTop() {
        return PreUtils.getInstance().getBoolean("scroll_to_top");
    }
}

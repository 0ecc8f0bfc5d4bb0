/*
 * Keeps a process-wide map from account to online flag, guarded by synchronizing on the map
 * itself. init empties the map and marks only the logged-in account online. getOnlineState returns
 * null for any account without an entry.
 */
package com.ralnolio.familyhealth.nim.event;

import com.netease.nim.uikit.api.NimUIKit;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线状态管理
 * 联系人的在线状态由云信服务器推送；没有推送到的账号状态未知。
 */
public class OnlineStateEventManager {
    private static final Map<String, Boolean> onlineStates = new HashMap<>();

    public static void init() {
        synchronized (onlineStates) {
            onlineStates.clear();
            // 自己登录着，就是在线
            String account = NimUIKit.getAccount();
            if (account != null) {
                onlineStates.put(account, true);
            }
        }
    }

    /**
     * @return true 在线，false 离线，null 未知
     */
    public static Boolean getOnlineState(String account) {
        synchronized (onlineStates) {
            return onlineStates.get(account);
        }
    }
}

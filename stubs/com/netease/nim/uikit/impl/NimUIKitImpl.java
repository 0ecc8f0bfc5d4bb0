// Stand-in for the NetEase IM UI kit: the kit's shared state (account, chat customization,
// online-state text and the profiles it knows).
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public final class NimUIKitImpl {
    /** Customization of every P2P chat screen. */
    public static SessionCustomization commonP2PSessionCustomization;

    static Context context;
    static String account;
    static OnlineStateContentProvider onlineStateContentProvider;
    private static final Map<String, UserInfo> USERS = new HashMap<>();

    /** Profiles the kit has been told about (e.g. from the chat list). */
    static final IUserInfoProvider USER_INFO_PROVIDER = new IUserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            // Profiles come only from those stored by putUserInfo, and any other account gives
            // null, whereas the kit's default provider looks profiles up through the IM SDK's user
            // service.
            synchronized (USERS) {
                return account == null ? null : USERS.get(account);
            }
        }
    };

    private NimUIKitImpl() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String newAccount) {
        account = newAccount;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return USER_INFO_PROVIDER;
    }

    /** Remembers the name and avatar of an account. */
    public static void putUserInfo(final String account, final String name, final String avatar) {
        if (account == null) {
            return;
        }
        UserInfo info = new UserInfo() {
            @Override
            public String getAccount() {
                return account;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAvatar() {
                return avatar;
            }
        };
        synchronized (USERS) {
            USERS.put(account, info);
        }
    }
}

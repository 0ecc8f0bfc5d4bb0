// Stand-in for the NetEase IM (NIM) SDK: the SDK entry. init() logs in with the saved account
// when there is one; getService() hands out the auth service and the in-memory message service.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageCenter;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public class NIMClient {
    private static volatile String currentAccount;

    private static final AuthService AUTH_SERVICE = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            if (info == null || info.getAccount() == null || info.getAccount().isEmpty()
                    || info.getToken() == null || info.getToken().isEmpty()) {
                // Wrong account or token.
                return CompletedFuture.failure(302);
            }
            currentAccount = info.getAccount();
            return CompletedFuture.success(info);
        }

        @Override
        public void logout() {
            currentAccount = null;
        }
    };

    /** options carry the app key and storage folder; the in-memory stand-in needs neither. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        currentAccount = loginInfo == null ? null : loginInfo.getAccount();
    }

    /** The service of the given interface: AuthService, MsgService or MsgServiceObserve. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return (T) AUTH_SERVICE;
        }
        if (clazz == MsgService.class || clazz == MsgServiceObserve.class) {
            return (T) MessageCenter.getInstance();
        }
        throw new IllegalArgumentException("No such service: " + clazz.getName());
    }

    /** The logged-in IM account, or null. */
    public static String getCurrentAccount() {
        return currentAccount;
    }
}

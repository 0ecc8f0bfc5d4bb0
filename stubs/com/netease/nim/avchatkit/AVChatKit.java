// Stand-in for the NetEase IM video-call kit. Calls need the IM server and its real-time media
// service, which the stand-in does not have; the kit keeps its settings so a call screen could
// use them, and no call ever starts.
package com.netease.nim.avchatkit;

import android.content.Context;

import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.IUserInfoProvider;

public class AVChatKit {
    private static Context context;
    private static String account;
    private static AVChatOptions options;
    private static IUserInfoProvider userInfoProvider;

    public static void setContext(Context context) {
        AVChatKit.context = context;
    }

    public static void setAccount(String account) {
        AVChatKit.account = account;
    }

    public static void init(AVChatOptions options) {
        AVChatKit.options = options;
    }

    public static void setUserInfoProvider(IUserInfoProvider provider) {
        userInfoProvider = provider;
    }
}

// Stand-in for the Umeng share library: keeps the app id and secret of each share platform.
// Sharing itself needs the WeChat and QQ apps; the app's ShareUtil shares to WeChat through the
// WeChat SDK with the app id kept here, to QQ through the QQ app, or through the system share sheet.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String[]> CONFIGS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        String[] config = {appId, appSecret};
        CONFIGS.put(SHARE_MEDIA.WEIXIN, config);
        CONFIGS.put(SHARE_MEDIA.WEIXIN_CIRCLE, config);
    }

    public static void setQQZone(String appId, String appKey) {
        CONFIGS.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }

    /** {appId, secret} of the platform, or null when it was never configured. */
    public static String[] getConfig(SHARE_MEDIA media) {
        return CONFIGS.get(media);
    }
}

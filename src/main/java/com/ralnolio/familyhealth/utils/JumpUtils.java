/*
 * Opens an ad or banner link in the in-app web page. An empty url does nothing, and the jump type
 * is not read.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;

import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;

/**
 * 广告、banner 的跳转
 */
public class JumpUtils {

    /**
     * @param jumpType 跳转类型，目前链接都以 H5 页面打开
     */
    public static void jump(Context context, String title, String url, int jumpType) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        BaseWebViewActivity.start(context, url, title);
    }
}

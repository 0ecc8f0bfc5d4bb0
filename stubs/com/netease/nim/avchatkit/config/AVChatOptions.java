// Stand-in for the NetEase IM video-call kit: settings of the call screens.
package com.netease.nim.avchatkit.config;

import android.app.Activity;

public class AVChatOptions {
    /** Screen opened when a call notification is tapped while the app is not running. */
    public Class<? extends Activity> entranceActivity;
    /** Small icon of call notifications. */
    public int notificationIconRes;
}

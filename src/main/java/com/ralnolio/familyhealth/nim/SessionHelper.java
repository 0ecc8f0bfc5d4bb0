/*
 * Registers one shared look for every one-to-one chat window in the NIM UI kit: a customization
 * whose only change is the p2p_message_bg colour. init reads NimUIKit.getContext, so that context
 * must be available when init is called.
 */
package com.ralnolio.familyhealth.nim;

import android.support.v4.content.ContextCompat;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.ralnolio.familyhealth.R;

/**
 * IM 会话窗口的定制
 */
public class SessionHelper {

    public static void init() {
        NimUIKit.setCommonP2PSessionCustomization(getP2pCustomization());
    }

    /**
     * 单聊窗口的定制
     */
    private static SessionCustomization getP2pCustomization() {
        SessionCustomization customization = new SessionCustomization();
        customization.backgroundColor = ContextCompat.getColor(NimUIKit.getContext(), R.color.p2p_message_bg);
        return customization;
    }
}

/*
 * Supplies the online-status text the chat UI kit shows for an account. The short and detailed
 * forms both resolve to the same localized online or offline string, read from
 * OnlineStateEventManager's cached flag. When that flag or the kit's context is missing, they
 * return an empty string instead.
 */
package com.ralnolio.familyhealth.nim.event;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.ralnolio.familyhealth.R;

/**
 * 在线状态的显示文字
 */
public class DemoOnlineStateContentProvider implements OnlineStateContentProvider {

    @Override
    public String getSimpleDisplay(String account) {
        return getDisplay(account);
    }

    @Override
    public String getDetailDisplay(String account) {
        return getDisplay(account);
    }

    private String getDisplay(String account) {
        Boolean online = OnlineStateEventManager.getOnlineState(account);
        Context context = NimUIKit.getContext();
        // 状态未知时不显示
        if (online == null || context == null) {
            return "";
        }
        return context.getString(online ? R.string.online_state_online : R.string.online_state_offline);
    }
}

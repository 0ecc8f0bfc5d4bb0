// Stand-in for the NetEase IM UI kit: events of the recent-contacts list.
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
    void onRecentContactsLoaded();

    /** Total unread messages of the listed sessions. */
    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /** Summary text of an attachment message; null for the default. */
    String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment);

    /** Summary text of a tip message; null for the default. */
    String getDigestOfTipMsg(RecentContact recent);
}

// Stand-in for the NetEase IM (NIM) SDK: a session in the recent-contacts list with its latest
// message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Text of the latest message. */
    String getContent();

    String getFromAccount();

    long getTime();

    int getUnreadCount();
}

// Stand-in for the NetEase IM (NIM) SDK: observers of the message service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    /** Receives the sessions whose latest message or unread count changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    /** Receives each session removed from the recent contacts. */
    void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register);
}

// Stand-in for the NetEase IM (NIM) SDK: the message service (sessions, history, unread counts).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** The user is in the session list: no session is open. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";
    /** The user is outside the chat screens. */
    String MSG_CHATTING_ACCOUNT_NONE = null;

    /**
     * Tells the SDK which session is on screen. Messages arriving in that session do not count as
     * unread, and its unread count is cleared.
     */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** Recent sessions, latest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Sends a message and stores it in its session. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Stores a message in its session without sending it; notify tells the recent-contact observers. */
    InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify);

    /** The stored messages of a session, oldest first. */
    InvocationFuture<List<IMMessage>> queryMessageList(String sessionId, SessionTypeEnum sessionType);

    /** Removes one message from its session's history. */
    void deleteChattingHistory(IMMessage message);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /** Removes the session from the recent contacts together with its history. */
    void deleteRecentContact2(String account, SessionTypeEnum sessionType);
}

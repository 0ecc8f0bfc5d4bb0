// Stand-in for the NetEase IM (NIM) SDK: makes messages to send or store.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {
    /** A text message from the logged-in account to the session. */
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new MessageCenter.Message(sessionId, sessionType, NIMClient.getCurrentAccount(), text);
    }
}

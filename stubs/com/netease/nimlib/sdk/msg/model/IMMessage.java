// Stand-in for the NetEase IM (NIM) SDK: one chat message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public interface IMMessage extends Serializable {
    String getUuid();

    /** The other party of a P2P session, or the team id. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    /** Sender's account; null when the message was made before any IM login. */
    String getFromAccount();

    String getContent();

    /** Time the message was made, in milliseconds. */
    long getTime();
}

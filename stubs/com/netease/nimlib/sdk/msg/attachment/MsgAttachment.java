// Stand-in for the NetEase IM (NIM) SDK: the attachment of a non-text message. The in-memory
// stand-in sends text messages only, so no message carries one.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
}

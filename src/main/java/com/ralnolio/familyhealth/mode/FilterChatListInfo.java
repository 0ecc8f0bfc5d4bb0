/*
 * One chat-list entry: account id, nickname and portrait through getters, with roleType and
 * tagList left as public fields.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 服务端的会话列表中的一项：可聊天的云信账号，按列表顺序显示
 */
public class FilterChatListInfo {
    private String imId;
    private String nickName;
    private String portraitUrl;
    public int roleType;
    public List<String> tagList;

    public String getImId() {
        return imId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}

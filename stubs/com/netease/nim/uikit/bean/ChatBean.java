// Stand-in for the app's customised NetEase IM UI kit: one entry of the chat list the app's
// server returns (who the user may talk to, in which order, under which name).
package com.netease.nim.uikit.bean;

import java.util.List;

public class ChatBean {
    private String imId;
    private int position;
    public int roleType;
    public List<String> tagList;
    public String nickname;
    public String portraitUrl;

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    /** Place in the server's list, from 0. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

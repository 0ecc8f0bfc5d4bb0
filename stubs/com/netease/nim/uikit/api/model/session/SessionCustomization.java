// Stand-in for the NetEase IM UI kit: how a chat screen looks.
package com.netease.nim.uikit.api.model.session;

import java.io.Serializable;

public class SessionCustomization implements Serializable {
    /** Background color of the message list; 0 keeps the default. */
    public int backgroundColor;
}

// Stand-in for the NetEase IM UI kit: the text shown for a contact's online state.
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateContentProvider {
    /** Short state shown in lists, e.g. "在线"; empty when unknown. */
    String getSimpleDisplay(String account);

    /** Longer state shown on the chat screen; empty when unknown. */
    String getDetailDisplay(String account);
}

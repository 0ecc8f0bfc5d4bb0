package com.ralnolio.familyhealth.mode.event;

/**
 * H5 选择收货地址后回传，receiverAddrInfo 为 ReceiveAddrInfo 的 JSON（空串表示未选择）
 */
public class ReceiveAddrEvent {
    public String receiverAddrInfo;

    public ReceiveAddrEvent(String receiverAddrInfo) {
        this.receiverAddrInfo = receiverAddrInfo;
    }
}

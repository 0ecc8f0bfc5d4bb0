package com.ralnolio.familyhealth.mode.event;

/**
 * 收到系统消息推送后刷新消息数
 */
public class RefreshSystemMsgNum {
}

package com.ralnolio.familyhealth.mode.event;

/**
 * 消息列表已刷新，未读数随之更新
 */
public class RefreshHomeMsgNum {
}

package com.ralnolio.familyhealth.mode.event;

/**
 * 订单列表加载后刷新订单页标签红点
 */
public class RefreshOrderTabRedDotEvent {
}

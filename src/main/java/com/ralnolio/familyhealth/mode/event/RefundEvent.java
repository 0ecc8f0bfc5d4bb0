package com.ralnolio.familyhealth.mode.event;

/**
 * 退款申请提交、修改、撤销或删除后刷新
 */
public class RefundEvent {
}

package com.ralnolio.familyhealth.mode.event;

/**
 * 订单状态变化后刷新订单列表
 */
public class UpdateOrderListData {
}

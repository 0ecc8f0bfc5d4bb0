/*
 * Read-only shipping record for an order: carrier, waybill number and its trace entries.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 订单物流：承运公司、运单号与完整的物流轨迹（最新的在前）
 */
public class LogisticsInfo {
    private String orderNo;
    private String expressCompany;
    private String expressNo;
    /**
     * Trace entries reuse OrderDetailInfo.OrderLogistics, so both views share one entry type.
     */
    private List<OrderDetailInfo.OrderLogistics> traceList;

    public String getOrderNo() {
        return orderNo;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public List<OrderDetailInfo.OrderLogistics> getTraceList() {
        return traceList;
    }
}

/*
 * Result of submitting a mall order: one parent order number for payment, a free-order flag, and
 * the ids of the child orders the submission was split into.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 提交商城订单的结果：同一次提交可拆成多个订单，支付时用父订单编号
 */
public class CreateShopOrderInfo {
    private String parentOrderNo;
    /**
     * 应付金额为 0（全部用壹豆兑换）时为 true，无需支付
     */
    private boolean freeOrder;
    private List<OrdersBean> orders;

    public String getParentOrderNo() {
        return parentOrderNo;
    }

    public boolean isFreeOrder() {
        return freeOrder;
    }

    public List<OrdersBean> getOrders() {
        return orders;
    }

    public static class OrdersBean {
        /**
         * Id of one child order; a single submission can yield several.
         */
        private int id;

        public int getId() {
            return id;
        }
    }
}

/*
 * Describes a cart checkout before it is submitted. It holds totals for item count, amount,
 * freight and points deduction, then one OrdersBean per shop, each with its line items. Everything
 * is read-only, and nothing here recomputes the totals from the items.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 购物车结算的确认订单信息，按店铺分为多个订单
 */
public class OrderConfirmInfo {
    private int totalNum;
    private int totalAmount;
    private int totalFreight;
    /**
     * 积分抵扣金额
     */
    private int deductIntegralAmount;
    private List<OrdersBean> orders;

    public int getTotalNum() {
        return totalNum;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public int getTotalFreight() {
        return totalFreight;
    }

    public int getDeductIntegralAmount() {
        return deductIntegralAmount;
    }

    public List<OrdersBean> getOrders() {
        return orders;
    }

    /**
     * Holds only one shop's line items; no per-shop totals are kept.
     */
    public static class OrdersBean {
        private List<OrderDetailsBean> orderDetails;

        public List<OrderDetailsBean> getOrderDetails() {
            return orderDetails;
        }
    }

    /**
     * price and num are separate ints, so a line total is their product, e.g. price 1500 and num 2
     * give 3000.
     */
    public static class OrderDetailsBean {
        private int goodId;
        private String goodsName;
        private String imgUrl;
        private int num;
        private int price;

        public int getGoodId() {
            return goodId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getNum() {
            return num;
        }

        public int getPrice() {
            return price;
        }
    }
}

/*
 * Holds what a refund request needs from the order: the amount paid, the points used and the
 * items, all read-only.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 申请退款前查询的订单信息
 */
public class RefundOrderBean {
    private int payAmount;
    private int integral;
    private List<OrderDetailsBean> orderDetails;

    public int getPayAmount() {
        return payAmount;
    }

    public int getIntegral() {
        return integral;
    }

    public List<OrderDetailsBean> getOrderDetails() {
        return orderDetails;
    }

    /**
     * Has the same four fields as RefundListBean's item type but is a separate class, so values
     * must be copied field by field between the two.
     */
    public static class OrderDetailsBean {
        private String goodsName;
        private String imgUrl;
        private int price;
        private int num;

        public String getGoodsName() {
            return goodsName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }
    }
}

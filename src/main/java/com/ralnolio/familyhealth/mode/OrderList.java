/*
 * Holds one page of shop orders. Each OrderInfo summarises an order with its status, payment way,
 * amounts and line items. It repeats part of OrderDetailInfo's fields but uses its own nested
 * OrderListDetails, so list objects and detail objects cannot be passed for one another. Only
 * status and lastPayWay can be changed after loading.
 */
package com.ralnolio.familyhealth.mode;

import java.util.HashMap;
import java.util.List;

/**
 * 商城订单列表的一页（状态值同 OrderDetailInfo）
 */
public class OrderList {
    /**
     * Not initialised, so it is null until assigned.
     */
    private List<OrderInfo> dataList;

    public List<OrderInfo> getDataList() {
        return dataList;
    }

    public static class OrderInfo {
        private int id;
        private String orderNo;
        private String imId;
        private int status;
        private boolean shopOrder;
        private boolean virtualVGoods;
        private String lastPayWay;
        private int buyNum;
        private String imgUrl;
        private String goodsDesc;
        private List<HashMap<String, Object>> propertyValues;
        private int totalAmount;
        private int payAmount;
        private int integral;
        private List<OrderListDetails> orderDetails;

        public int getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getImId() {
            return imId;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Lets a listed order's status change in place using the codes from OrderDetailInfo, e.g.
         * from 0 (pending payment) to 5 (cancelled).
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isShopOrder() {
            return shopOrder;
        }

        public boolean isVirtualVGoods() {
            return virtualVGoods;
        }

        public String getLastPayWay() {
            return lastPayWay;
        }

        /**
         * Together with setStatus, these are the only setters, so a row can be updated without
         * building a new OrderInfo.
         */
        public void setLastPayWay(String lastPayWay) {
            this.lastPayWay = lastPayWay;
        }

        public int getBuyNum() {
            return buyNum;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getGoodsDesc() {
            return goodsDesc;
        }

        public List<HashMap<String, Object>> getPropertyValues() {
            return propertyValues;
        }

        public int getTotalAmount() {
            return totalAmount;
        }

        public int getPayAmount() {
            return payAmount;
        }

        public int getIntegral() {
            return integral;
        }

        public List<OrderListDetails> getOrderDetails() {
            return orderDetails;
        }
    }

    /**
     * Lacks goodsUrl, which OrderDetailInfo.OrderListDetails has; any mapping between the two
     * types has to handle that field.
     */
    public static class OrderListDetails {
        private int goodId;
        private String goodsName;
        private String imgUrl;
        private int price;
        private int num;

        public int getGoodId() {
            return goodId;
        }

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

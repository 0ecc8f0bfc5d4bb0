/*
 * Models one order's full detail for display: identifiers, status codes, a goods summary, the
 * receiver, money amounts, one timestamp per lifecycle step, the line items and the logistics
 * trace. Every field is read through a getter, and only lastPayWay has a setter, so it is the one
 * value a caller may change on a loaded object. Time values are kept as strings and are never
 * parsed here.
 */
package com.ralnolio.familyhealth.mode;

import java.util.HashMap;
import java.util.List;

/**
 * 订单详情（商城订单与顾问订单共用，时间格式 yyyy-MM-dd HH:mm:ss）
 * status：0 待支付，2 待发货，3 待收货，4 已完成，5/-2/-3/-6 已取消，-4 客户拒收，-5 拒收退货，6 退款中，7 已退款
 * refundStatus：-1 不可退款，0 可申请退款，1 已申请退款，2 退款成功
 */
public class OrderDetailInfo {
    private int id;
    private String orderNo;
    private String imId;
    /**
     * Two separate codes; this class does not enforce any relation between status and
     * refundStatus.
     */
    private int status;
    private int refundStatus;
    /**
     * 售后服务单id
     */
    private int refundServiceOrderId;
    private boolean shopOrder;
    /**
     * 虚拟商品没有物流
     */
    private boolean virtualVGoods;
    /**
     * Has a setter, unlike every other field here, so it can be overwritten on an already loaded
     * object.
     */
    private String lastPayWay;
    private int buyNum;
    private String imgUrl;
    private String goodsDesc;
    /**
     * Each map is one property entry whose keys and value types are not fixed by this class, so
     * readers must cast the values from Object themselves.
     */
    private List<HashMap<String, Object>> propertyValues;

    private String receiverName;
    private String receiverMobile;
    private String receiverAddress;

    /**
     * Amounts are plain ints with no arithmetic here; nothing derives payNeedAmount or payAmount
     * from totalAmount, totalFreight or integral.
     */
    private int totalAmount;
    private int totalFreight;
    private int payAmount;
    private int payNeedAmount;
    private int integral;

    /**
     * Each time field stays null if never assigned, e.g. a step the order has not reached.
     */
    private String createdTime;
    private String paySuccessTime;
    private String deliveryTime;
    private String signTime;
    private String cancelTime;
    private String refundTime;
    private String customerRefusalTime;
    private String customerRefusalReturnTime;
    /**
     * 未支付订单的关闭时间
     */
    private String closeTime;

    /**
     * Both lists are null unless assigned, and no ordering of the trace entries is enforced here.
     */
    private List<OrderListDetails> orderDetails;
    private List<OrderLogistics> orderLogisticsTraceVos;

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

    public int getRefundStatus() {
        return refundStatus;
    }

    public int getRefundServiceOrderId() {
        return refundServiceOrderId;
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

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public int getTotalFreight() {
        return totalFreight;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public int getPayNeedAmount() {
        return payNeedAmount;
    }

    public int getIntegral() {
        return integral;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getPaySuccessTime() {
        return paySuccessTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getCustomerRefusalTime() {
        return customerRefusalTime;
    }

    public String getCustomerRefusalReturnTime() {
        return customerRefusalReturnTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public List<OrderListDetails> getOrderDetails() {
        return orderDetails;
    }

    public List<OrderLogistics> getOrderLogisticsTraceVos() {
        return orderLogisticsTraceVos;
    }

    /**
     * 订单中的一项商品
     */
    public static class OrderListDetails {
        /**
         * Shares its name with OrderList.OrderListDetails but adds goodsUrl, so the two nested
         * types are not interchangeable.
         */
        private int goodId;
        private String goodsName;
        private String imgUrl;
        private String goodsUrl;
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

        public String getGoodsUrl() {
            return goodsUrl;
        }

        public int getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }
    }

    /**
     * 一条物流轨迹
     */
    public static class OrderLogistics {
        /**
         * A free-text step description, unlike the int status codes on the order itself.
         */
        private String status;
        /**
         * Kept as a string like the other times; entries are not sorted by it here.
         */
        private String traceTime;

        public String getStatus() {
            return status;
        }

        public String getTraceTime() {
            return traceTime;
        }
    }
}

/*
 * Carries one page of refund records. Each DataListBean is a reduced summary of a RefundDetailBean
 * with its own item type, and none of these types is Serializable.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 售后（退款）记录列表的一页，状态值同 RefundDetailBean
 */
public class RefundListBean {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    /**
     * Keeps id, the same key that RefundDetailBean holds; refundAmount and auditStatus are not in
     * this summary.
     */
    public static class DataListBean {
        private int id;
        private String serviceOrderNo;
        private int serviceOrderStatus;
        private String refundStatusTip;
        private int integral;
        private List<OrderDetailsBean> orderDetails;

        public int getId() {
            return id;
        }

        public String getServiceOrderNo() {
            return serviceOrderNo;
        }

        public int getServiceOrderStatus() {
            return serviceOrderStatus;
        }

        public String getRefundStatusTip() {
            return refundStatusTip;
        }

        public int getIntegral() {
            return integral;
        }

        public List<OrderDetailsBean> getOrderDetails() {
            return orderDetails;
        }
    }

    /**
     * Unlike RefundDetailBean.OrderDetailsBean, it has no goodId and is not Serializable, so the
     * two types cannot be swapped.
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

/*
 * Holds one page of service orders as a list of read-only rows. Each row pairs a numeric status
 * with orderStatusAppName, its ready-made display text, so the text does not have to be derived
 * from the number here.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 顾问（服务）订单列表的一页
 */
public class ConsultantOrderListBean {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        /**
         * Numeric record id, separate from the orderNo string.
         */
        private int id;
        private String orderNo;
        private int status;
        /**
         * 订单状态的显示文字
         */
        private String orderStatusAppName;
        private String imgUrl;
        private String goodsDesc;
        /**
         * Total amount as an int; no unit conversion or formatting is done here.
         */
        private int totalAmount;

        public int getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public int getStatus() {
            return status;
        }

        public String getOrderStatusAppName() {
            return orderStatusAppName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getGoodsDesc() {
            return goodsDesc;
        }

        public int getTotalAmount() {
            return totalAmount;
        }
    }
}

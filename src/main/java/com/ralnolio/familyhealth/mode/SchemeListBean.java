/*
 * Holds one page of schemes. Each entry has its text, image, web page link, linked goods name, a
 * consult count and a nested ImInfoBean for contact.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 一类定制方案的分页列表
 */
public class SchemeListBean {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        private int id;
        private String scheName;
        private String scheInfo;
        private String scheImg;
        private String h5Url;
        /** 方案对应的服务商品 */
        private String brmGoodsName;
        /**
         * Stays 0 when never assigned, which cannot be told apart from a real count of zero.
         */
        private int consultNum;
        /** 咨询该方案的顾问 */
        private ImInfoBean imInfo;

        public int getId() {
            return id;
        }

        public String getScheName() {
            return scheName;
        }

        public String getScheInfo() {
            return scheInfo;
        }

        public String getScheImg() {
            return scheImg;
        }

        public String getH5Url() {
            return h5Url;
        }

        public String getBrmGoodsName() {
            return brmGoodsName;
        }

        public int getConsultNum() {
            return consultNum;
        }

        public ImInfoBean getImInfo() {
            return imInfo;
        }
    }

    /**
     * Wraps only imId; getImInfo() returns null until the field is assigned, so check it before
     * calling getImId().
     */
    public static class ImInfoBean {
        private String imId;

        public String getImId() {
            return imId;
        }
    }
}

/*
 * Wraps one page of notifications. Each entry has a type code, a status that can be changed in
 * place through setMsgStatus, some text fields and an Attach object; which Attach field matters
 * depends on the code.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 通知列表的一页
 */
public class NotificationList {
    /**
     * Not initialised, so it is null until assigned; the class never creates an empty list.
     */
    private List<Notifcation> dataList;

    public List<Notifcation> getDataList() {
        return dataList;
    }

    /**
     * 一条通知：receiverId 为本人收到的这条通知的 id，code 为类型，
     * msgStatus 0 待处理、1 已同意、-1 已拒绝、-2 已失效
     */
    public static class Notifcation {
        private int receiverId;
        private int code;
        private int msgStatus;
        private String createdTime;
        private String title;
        private String content;
        private Attach attach;

        public int getReceiverId() {
            return receiverId;
        }

        public int getCode() {
            return code;
        }

        public int getMsgStatus() {
            return msgStatus;
        }

        /**
         * The only setter in this file, so a shown entry can move from 0 (pending) to 1 or -1
         * without replacing the object.
         */
        public void setMsgStatus(int msgStatus) {
            this.msgStatus = msgStatus;
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Attach getAttach() {
            return attach;
        }
    }

    /**
     * 附加信息：网页地址（999）、电话（1200）、退款单 id（2002）
     */
    public static class Attach {
        private String url;
        private String telephone;
        /**
         * An int, unlike url and telephone, so it reads 0 rather than null when never assigned.
         */
        private int refundServiceOrderId;

        public String getUrl() {
            return url;
        }

        public String getTelephone() {
            return telephone;
        }

        public int getRefundServiceOrderId() {
            return refundServiceOrderId;
        }
    }
}

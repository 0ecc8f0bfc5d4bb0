/*
 * Holds one after-sales refund in full: number, status and audit codes, tip texts, amount and
 * points, remark, voucher images, items and a deleted flag. The class and its nested item type are
 * Serializable, so the whole object can go through Java serialization. Only id has a setter.
 */
package com.ralnolio.familyhealth.mode;

import java.io.Serializable;
import java.util.List;

/**
 * 退款（售后服务单）详情，编辑申请时整体传给申请页，故可序列化
 * serviceOrderStatus：0 退款审核中，1 退款中，2 售后处理中，3 退款成功，4 退款关闭
 */
public class RefundDetailBean implements Serializable {
    /**
     * setId is the only setter, so id is the one value a caller can replace on a loaded object.
     */
    private int id;
    private String serviceOrderNo;
    private int serviceOrderStatus;
    /**
     * 审核状态，2 为审核未通过
     */
    private int auditStatus;
    private String refundStatusTip;
    private String closeTip;
    private int refundAmount;
    private int integral;
    private String createTime;
    private String remark;
    /**
     * Both lists stay null unless assigned. List itself is not Serializable, so the actual list
     * objects held here must be serializable for this object to serialize.
     */
    private List<String> voucherImg;
    private List<OrderDetailsBean> orderDetails;
    private String imId;
    /**
     * 服务单已被删除
     */
    private boolean delete;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServiceOrderNo() {
        return serviceOrderNo;
    }

    public int getServiceOrderStatus() {
        return serviceOrderStatus;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getRefundStatusTip() {
        return refundStatusTip;
    }

    public String getCloseTip() {
        return closeTip;
    }

    public int getRefundAmount() {
        return refundAmount;
    }

    public int getIntegral() {
        return integral;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getVoucherImg() {
        return voucherImg;
    }

    public List<OrderDetailsBean> getOrderDetails() {
        return orderDetails;
    }

    public String getImId() {
        return imId;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * Must be Serializable too, because it is reachable through orderDetails when the outer object
     * is serialized.
     */
    public static class OrderDetailsBean implements Serializable {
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

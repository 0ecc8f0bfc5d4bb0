/*
 * Pairs a goods id with a message that explains why that item blocked order submission.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 提交订单失败（code 020）时，单个商品的异常说明
 */
public class OrderExceptionBean {
    private int goodsId;
    private String msg;

    public int getGoodsId() {
        return goodsId;
    }

    public String getMsg() {
        return msg;
    }
}

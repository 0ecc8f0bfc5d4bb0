/*
 * Read-only order confirmation passed from the web page, giving a single item id and count plus a
 * list of item lines.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * H5 下单时通过 JS 桥传来的确认订单信息
 */
public class ConfirmOrderInfo {
    /**
     * 是否商城商品订单
     */
    private boolean shoppingMall;
    private int goodId;
    private int goodNum;
    private List<OrderDetailBos> orderDetailBos;

    /**
     * True for a mall-item order; this class does not name the other kind.
     */
    public boolean isShoppingMall() {
        return shoppingMall;
    }

    public int getGoodId() {
        return goodId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    /**
     * 订单中的一项商品
     */
    public static class OrderDetailBos {
        private int goodId;
        private int buyNum;
    }
}

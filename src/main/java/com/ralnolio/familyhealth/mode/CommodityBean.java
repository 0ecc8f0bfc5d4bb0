/*
 * Carries one mall item, or one cart row when cartId and buyNum are filled, as public int prices
 * and counts.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 商城商品，也用于购物车中的一行
 */
public class CommodityBean {
    public int goodsId;
    public String goodsName;
    public String imgUrl;
    /**
     * 商品详情页地址
     */
    public String goodsUrl;
    /**
     * 市场价
     */
    public int price;
    /**
     * 兑换价（现金部分）与兑换所需壹豆
     */
    public int exgPrice;
    /**
     * An item costs exgPrice in cash plus this many points.
     */
    public int exgIntegral;
    /**
     * 已兑换人数
     */
    public int exgCnt;
    public int stock;
    /**
     * 1 上架，其他为已失效
     */
    public int status;
    /**
     * 购物车记录id与购买数量，只在购物车列表中有值
     */
    public int cartId;
    public int buyNum;
}

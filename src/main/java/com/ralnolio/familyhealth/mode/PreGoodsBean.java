/*
 * Previews the purchase of a single goods item. An OrderBean holds the total amount and freight
 * and wraps one OrderDetailBean with the name, images, exchange price and points. Nothing is
 * computed here, and there are no setters.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 单个商品下单前的预览：商品、金额与运费
 */
public class PreGoodsBean {
    private OrderBean order;

    public OrderBean getOrder() {
        return order;
    }

    public static class OrderBean {
        private int totalAmount;
        private int totalFreight;
        private OrderDetailBean orderDetail;

        public int getTotalAmount() {
            return totalAmount;
        }

        public int getTotalFreight() {
            return totalFreight;
        }

        public OrderDetailBean getOrderDetail() {
            return orderDetail;
        }
    }

    public static class OrderDetailBean {
        private int goodId;
        private String goodsName;
        /**
         * A list rather than the single imgUrl used by the order beans, so a preview can hold
         * several images; it is null unless assigned.
         */
        private List<String> imgUrlList;
        private int exgPrice;
        private int exgIntegral;

        public int getGoodId() {
            return goodId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public List<String> getImgUrlList() {
            return imgUrlList;
        }

        public int getExgPrice() {
            return exgPrice;
        }

        public int getExgIntegral() {
            return exgIntegral;
        }
    }
}

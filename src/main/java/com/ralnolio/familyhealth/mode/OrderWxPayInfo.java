/*
 * Wraps the parameters returned when a payment starts. PayParams carries the seven read-only
 * string values that a WeChat Pay app request needs.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 发起支付的返回：微信支付时 payParams 为调起微信所需的参数
 */
public class OrderWxPayInfo {
    private PayParams payParams;

    public PayParams getPayParams() {
        return payParams;
    }

    public static class PayParams {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        /**
         * Named packageValue because package is a Java keyword; its value fills the package field
         * of the pay request.
         */
        private String packageValue;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }
    }
}

/*
 * One saved delivery address, split into receiver, phone, region and street detail, plus a default
 * flag; it is read-only.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 收货地址
 */
public class ReceiveAddrInfo {
    private String receiver;
    private String mobile;
    /**
     * 省市区
     */
    private String area;
    /**
     * 详细地址
     */
    private String address;
    /**
     * Read through isDefault(); nothing here makes sure that only one address is marked as
     * default.
     */
    private boolean isDefault;

    public String getReceiver() {
        return receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public boolean isDefault() {
        return isDefault;
    }
}

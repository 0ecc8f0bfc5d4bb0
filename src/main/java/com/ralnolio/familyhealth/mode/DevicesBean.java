/*
 * Describes one smart device by type, name, linked goods id and Bluetooth address, with a bind
 * flag.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 智能设备：deviceType 1 手环，2 小熊智慧药箱，3 智能鞋，5 血压计
 */
public class DevicesBean {
    private int deviceType;
    private String deviceName;
    private int goodsId;
    private String deviceMac;
    /**
     * Public and also reachable through isBind and setBind, so it can be changed either way;
     * deviceMac can likewise be set after loading.
     */
    public boolean isBind;

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }
}

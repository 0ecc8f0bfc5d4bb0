/*
 * Reports whether the device with the given Bluetooth address is bound; read-only.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 一台设备（按蓝牙地址）的绑定状态
 */
public class DeviceBindBean {
    private String mac;
    private boolean isBind;

    public String getMac() {
        return mac;
    }

    public boolean isBind() {
        return isBind;
    }
}

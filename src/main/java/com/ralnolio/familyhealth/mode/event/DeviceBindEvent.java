/*
 * Holds one public isBind flag, filled in by the constructor and read directly.
 */
package com.ralnolio.familyhealth.mode.event;

/**
 * 设备绑定或解绑后发出，isBind 为 false 表示已解绑
 */
public class DeviceBindEvent {
    public boolean isBind;

    public DeviceBindEvent(boolean isBind) {
        this.isBind = isBind;
    }
}

/*
 * An event object that carries one flag for the system Bluetooth state, set in the constructor.
 */
package com.ralnolio.familyhealth.mode.event;

/**
 * 系统蓝牙打开或关闭时发出，isOpen 为 true 表示已打开
 */
public class BlueToothEvent {
    public boolean isOpen;

    public BlueToothEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}

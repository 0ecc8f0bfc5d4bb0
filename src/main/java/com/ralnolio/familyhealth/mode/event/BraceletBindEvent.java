/*
 * Plain holder whose public isBind flag, set by the constructor, reports bound or unbound.
 */
package com.ralnolio.familyhealth.mode.event;

/**
 * 手环绑定或解绑后发出，isBind 为 false 表示已解绑
 */
public class BraceletBindEvent {
    public boolean isBind;

    public BraceletBindEvent(boolean isBind) {
        this.isBind = isBind;
    }
}

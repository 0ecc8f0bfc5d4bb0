/*
 * Holds the new remark string, passed through the constructor unchanged.
 */
package com.ralnolio.familyhealth.mode.event;

/**
 * 家人备注已修改
 */
public class FamilySetEvent {
    public String remark;

    public FamilySetEvent(String remark) {
        this.remark = remark;
    }
}

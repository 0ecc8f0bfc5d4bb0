/*
 * Holds one bound blood-pressure monitor: its Bluetooth address, display name and binding time.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 已绑定的血压计
 */
public class BloodBean {
    public String deviceMac;
    public String deviceName;
    public String bindTime;
}

/*
 * Read-only status of the premium service; buyStatus and expired are separate, so a bought service
 * can still be expired.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 尊享服务开通状态：buyStatus 1 为已购买；expired 为服务已到期（或未开通）
 */
public class EnjoyServiceInfo {
    private int buyStatus;
    private boolean expired;
    private String expireTime;

    public int getBuyStatus() {
        return buyStatus;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getExpireTime() {
        return expireTime;
    }
}

/*
 * Holds one night's sleep totals in minutes, read-only. Nothing checks that deep, light and awake
 * add up to totalMinutes, e.g. 480 could be 120 + 300 + 60.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 一晚的睡眠（分钟）：总时长、深睡、浅睡、清醒
 */
public class SleepRecordBean {
    /** yyyyMMdd，睡醒的那天 */
    private String recordDate;
    private int totalMinutes;
    private int deeps;
    private int light;
    private int wakeup;

    public String getRecordDate() {
        return recordDate;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public int getDeeps() {
        return deeps;
    }

    public int getLight() {
        return light;
    }

    public int getWakeup() {
        return wakeup;
    }
}

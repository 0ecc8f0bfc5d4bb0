/*
 * Read-only holder for one alarm slot on the bracelet; fields have only getters, so an instance
 * cannot be changed through this class once built.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 手环闹钟：weekday 为重复日的序号（0 周日 … 6 周六），以逗号分隔；time 形如 "7:30"；open 1 开 0 关；alarmIndex 为手环上的位置 0..2
 */
public class BraceletAlarmBean {
    private int id;
    private String name;
    /**
     * Kept as the raw comma-separated string, e.g. "1,3,5" for Monday, Wednesday and Friday;
     * nothing here parses it.
     */
    private String weekday;
    private String time;
    private int open;
    private int alarmIndex;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getTime() {
        return time;
    }

    public int getOpen() {
        return open;
    }

    public int getAlarmIndex() {
        return alarmIndex;
    }
}

/*
 * Stand-in for the ginshell bracelet SDK's alarm model (proprietary SDK, not served). One of the
 * bracelet's three alarm slots, written with com.ginshell.sdk.BongSdk.setAlarms.
 */
package cn.ginshell.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Bong5Alarm {
    /** 不重复 */
    public static final int REPEAT_NONE = 0;
    /** 部分日子重复 */
    public static final int REPEAT_SOME_DAYS = 1;
    /** 每天重复 */
    public static final int REPEAT_EVERY_DAY = 2;

    private boolean open;
    private int index;
    private int hour;
    private int minute;
    /** Seven flags, Sunday first. */
    private List<Boolean> repeatList = new ArrayList<>();
    private int repeatType;
    private String info;
    /** Day of month the alarm was set on; a non-repeating alarm rings once from that day. */
    private int date;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public List<Boolean> getRepeatList() {
        return repeatList;
    }

    public void setRepeatList(List<Boolean> repeatList) {
        this.repeatList = repeatList == null ? new ArrayList<Boolean>() : new ArrayList<>(repeatList);
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "Bong5Alarm{index=" + index + ", open=" + open + ", " + hour + ":" + (minute < 10 ? "0" : "") + minute
                + ", repeatType=" + repeatType + ", repeat=" + repeatList + ", info=" + info + ", date=" + date + "}";
    }
}

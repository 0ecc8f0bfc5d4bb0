/*
 * Turns a medicine box member's latest measurements into a list of display cards.
 * getMedicalKitList builds one MedicalKitListBean for each non-null part of MeasureDataBean,
 * taking the one or two numbers to show, the result code and the time, and stamping the member id
 * on each card; it then sorts the cards newest first with untested cards last. The no-argument
 * overload uses the single measureData, while sample data supplies measureDataList so callers can
 * build cards for each member.
 */
package com.ralnolio.familyhealth.mode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 小熊智慧药箱的数据：measureData 为一位成员各项最近一次测量；示例药箱用 measureDataList，每位成员一项
 */
public class HomeMedicalKitBean {
    private MeasureDataBean measureData;
    private List<MeasureDataBean> measureDataList;

    public MeasureDataBean getMeasureData() {
        return measureData;
    }

    public void setMeasureData(MeasureDataBean measureData) {
        this.measureData = measureData;
    }

    public List<MeasureDataBean> getMeasureDataList() {
        // Returns a new empty list rather than null when absent; adding to that list stores
        // nothing back in this object.
        return measureDataList == null ? new ArrayList<MeasureDataBean>() : measureDataList;
    }

    public List<MedicalKitListBean> getMedicalKitList() {
        return getMedicalKitList(measureData);
    }

    /**
     * 每项测量一张卡片，新测的在前，未测量的在后
     */
    public List<MedicalKitListBean> getMedicalKitList(MeasureDataBean data) {
        List<MedicalKitListBean> list = new ArrayList<>();
        // Null input yields an empty, mutable list, not null.
        if (data == null) {
            return list;
        }
        String memberId = data.getMemberId();
        if (data.getBloodPress() != null) {
            MeasureDataBean.BloodPressBean b = data.getBloodPress();
            // Blood pressure puts diastolic in num1 and systolic in num2, e.g. 120/80 gives num1
            // "80" and num2 "120".
            list.add(new MedicalKitListBean("血压", 1, b, memberId,
                    String.valueOf(b.getDiastolicPress()), String.valueOf(b.getSystolicPress())));
        }
        if (data.getBloodSugar() != null) {
            MeasureDataBean.BloodSugarBean b = data.getBloodSugar();
            // String.valueOf on a double keeps the fraction, so 5.0 shows as "5.0", not "5".
            list.add(new MedicalKitListBean("血糖", 2, b, memberId, String.valueOf(b.getBloodSugar()), null));
        }
        if (data.getBloodOxygen() != null) {
            MeasureDataBean.BloodOxygenBean b = data.getBloodOxygen();
            list.add(new MedicalKitListBean("血氧", 0, b, memberId,
                    String.valueOf(b.getBloodOxygen()), String.valueOf(b.getPulseRate())));
        }
        if (data.getTemperature() != null) {
            MeasureDataBean.TemperatureBean b = data.getTemperature();
            list.add(new MedicalKitListBean("体温", 6, b, memberId, String.valueOf(b.getBodyTemperature()), null));
        }
        if (data.getUricAcid() != null) {
            MeasureDataBean.UricAcidBean b = data.getUricAcid();
            list.add(new MedicalKitListBean("尿酸", 4, b, memberId, String.valueOf(b.getUricAcid()), null));
        }
        if (data.getCholesterol() != null) {
            MeasureDataBean.CholesterolBean b = data.getCholesterol();
            list.add(new MedicalKitListBean("胆固醇", 3, b, memberId, String.valueOf(b.getCholesterol()), null));
        }
        // 时间文本为 yyyy-MM-dd HH:mm:ss，按文本倒序即按时间倒序；未测量（空）排在最后，其余保持原顺序
        Collections.sort(list, new Comparator<MedicalKitListBean>() {
            @Override
            public int compare(MedicalKitListBean a, MedicalKitListBean b) {
                String ta = a.isEmpty() ? "" : a.getMeasureTime();
                String tb = b.isEmpty() ? "" : b.getMeasureTime();
                // Example: a card at "... 09:10:00" compares greater than one at "... 08:30:00" on
                // the same day, so b.compareTo(a) places 09:10 first; an untested card maps to "",
                // which every real time outranks.
                return tb.compareTo(ta);
            }
        });
        return list;
    }

    /**
     * 一张测量卡片。measureType：0 血氧，1 血压，2 血糖，3 胆固醇，4 尿酸，6 体温；
     * 血压 num1 舒张压、num2 收缩压，血氧 num1 血氧、num2 脉率
     */
    public static class MedicalKitListBean {
        private String title;
        private String measureTime;
        private int measureType;
        private int measureResult;
        private String measureNum1;
        private String measureNum2;
        private String memberId;

        /**
         * Leaves every field null or 0, so a card made this way reports isEmpty as true.
         */
        public MedicalKitListBean() {
        }

        /**
         * Copies time and result from the measurement, so measure must be non-null; the builder
         * above checks each part before calling.
         */
        MedicalKitListBean(String title, int measureType, MeasureDataBean.MeasureBean measure, String memberId,
                           String num1, String num2) {
            this.title = title;
            this.measureType = measureType;
            this.measureTime = measure.getMeasureTime();
            this.measureResult = measure.getMeasureResult();
            this.memberId = memberId;
            this.measureNum1 = num1;
            this.measureNum2 = num2;
        }

        public String getTitle() {
            return title;
        }

        public String getMeasureTime() {
            return measureTime;
        }

        public int getMeasureType() {
            return measureType;
        }

        public int getMeasureResult() {
            return measureResult;
        }

        public String getMeasureNum1() {
            return measureNum1;
        }

        public String getMeasureNum2() {
            return measureNum2;
        }

        public String getMemberId() {
            return memberId;
        }

        /**
         * 未测量过
         */
        public boolean isEmpty() {
            // Counts both a null and an empty time as untested, using Android's TextUtils.
            return TextUtils.isEmpty(measureTime);
        }
    }
}

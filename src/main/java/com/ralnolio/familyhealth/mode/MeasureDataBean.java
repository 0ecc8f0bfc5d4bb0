/*
 * Holds one member's latest result for each of six measurements, each a subclass of MeasureBean
 * that adds its value fields to the shared time and result code. HomeMedicalKitBean reads these
 * through the getters and makes a card only for parts that are non-null, so setting a part to null
 * removes its card. The six part fields are package-private, so classes in this package can also
 * reach them directly, bypassing the setters.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 药箱中一位成员各项最近一次测量。measureResult：0 正常，1 偏高（血氧为偏低），2 偏低；measureTime 形如 2019-05-01 08:30:00，未测量为空
 */
public class MeasureDataBean {
    /** 药箱成员（档案）id */
    private String memberId;
    /**
     * The name is kept here but not copied onto cards; cards carry only memberId.
     */
    private String name;
    CholesterolBean cholesterol;
    BloodSugarBean bloodSugar;
    BloodPressBean bloodPress;
    UricAcidBean uricAcid;
    TemperatureBean temperature;
    BloodOxygenBean bloodOxygen;

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public CholesterolBean getCholesterol() {
        return cholesterol;
    }

    public void setCholesterol(CholesterolBean cholesterol) {
        this.cholesterol = cholesterol;
    }

    public BloodSugarBean getBloodSugar() {
        return bloodSugar;
    }

    public void setBloodSugar(BloodSugarBean bloodSugar) {
        this.bloodSugar = bloodSugar;
    }

    public BloodPressBean getBloodPress() {
        return bloodPress;
    }

    public void setBloodPress(BloodPressBean bloodPress) {
        this.bloodPress = bloodPress;
    }

    public UricAcidBean getUricAcid() {
        return uricAcid;
    }

    public void setUricAcid(UricAcidBean uricAcid) {
        this.uricAcid = uricAcid;
    }

    public TemperatureBean getTemperature() {
        return temperature;
    }

    public void setTemperature(TemperatureBean temperature) {
        this.temperature = temperature;
    }

    public BloodOxygenBean getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(BloodOxygenBean bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    /**
     * Shared base: measureTime is the sort key for cards and measureResult the status code; both
     * have getters only, so they cannot be changed through this class.
     */
    public static class MeasureBean {
        private String measureTime;
        private int measureResult;

        public String getMeasureTime() {
            return measureTime;
        }

        public int getMeasureResult() {
            return measureResult;
        }
    }

    /** 胆固醇 mmol/L */
    public static class CholesterolBean extends MeasureBean {
        /**
         * A double, so decimal readings keep their fraction, unlike the int blood pressure and
         * oxygen fields.
         */
        private double cholesterol;

        public double getCholesterol() {
            return cholesterol;
        }
    }

    /** 血糖 mmol/L */
    public static class BloodSugarBean extends MeasureBean {
        private double bloodSugar;

        public double getBloodSugar() {
            return bloodSugar;
        }
    }

    /** 血压 mmHg */
    public static class BloodPressBean extends MeasureBean {
        /**
         * Whole mmHg values; cards store diastolic before systolic.
         */
        private int systolicPress;
        private int diastolicPress;

        public int getSystolicPress() {
            return systolicPress;
        }

        public int getDiastolicPress() {
            return diastolicPress;
        }
    }

    /** 尿酸 mmol/L */
    public static class UricAcidBean extends MeasureBean {
        private double uricAcid;

        public double getUricAcid() {
            return uricAcid;
        }
    }

    /** 体温 摄氏度 */
    public static class TemperatureBean extends MeasureBean {
        private double bodyTemperature;

        public double getBodyTemperature() {
            return bodyTemperature;
        }
    }

    /** 血氧 %，脉率 次/分钟 */
    public static class BloodOxygenBean extends MeasureBean {
        /**
         * Both are whole numbers, e.g. 98 and 72, which become the card strings "98" and "72".
         */
        private int bloodOxygen;
        private int pulseRate;

        public int getBloodOxygen() {
            return bloodOxygen;
        }

        public int getPulseRate() {
            return pulseRate;
        }
    }
}

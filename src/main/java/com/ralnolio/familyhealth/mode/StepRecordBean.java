/*
 * Holds one day's step and run counts, plus distance and calorie values that arrive as strings.
 * The numeric getters parse those strings through one private helper that never throws.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 一天的步数：总步数（含跑步）、跑步步数，距离（公里）与消耗（千卡）
 */
public class StepRecordBean {
    /** yyyyMMdd */
    private String recordDate;
    private int step;
    private int run;
    private String stepKm;
    private String stepOutCalory;
    private String runDistance;
    private String runOutCalory;

    public String getRecordDate() {
        return recordDate;
    }

    public int getStep() {
        return step;
    }

    public int getRun() {
        return run;
    }

    public String getStepKm() {
        return stepKm;
    }

    public String getStepOutCalory() {
        return stepOutCalory;
    }

    public String getRunDistance() {
        return runDistance;
    }

    public String getRunOutCalory() {
        return runOutCalory;
    }

    public float getStepKmValue() {
        return parse(stepKm);
    }

    public float getRunDistanceValue() {
        return parse(runDistance);
    }

    /**
     * Casts the parsed float and drops the fraction: 85.9 becomes 85, and -2.5 becomes -2.
     */
    public int getStepOutCaloryInteger() {
        return (int) parse(stepOutCalory);
    }

    public int getRunOutCaloryInteger() {
        return (int) parse(runOutCalory);
    }

    /**
     * Returns 0 for null and for any text Float.parseFloat rejects, e.g. an empty string or
     * "12km", so a missing or bad value looks the same as zero.
     */
    private static float parse(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Holds one blood-pressure reading with heart rate, its graded result code and creation time.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 一次血压测量：收缩压、舒张压、心率，results 0 偏低 1 正常 2 偏高
 */
public class BloodCheckInfoBean {
    public int shrinkp;
    public int diastolep;
    public int heart;
    public int results;
    public String createTime;
}

/*
 * One points history row, with public fields and no behaviour.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 壹豆明细的一条：来源任务、时间与变动值（负数为支出）
 */
public class PointsChecklistBean {
    public String taskName;
    public String createTime;
    public int chgVal;
}

/*
 * Two public counters with no logic; nothing here adds the pending amount to integral.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 我的壹豆：已有壹豆与待领取壹豆
 */
public class TaskIntegralBean {
    public int integral;
    public int undoIntegral;
}

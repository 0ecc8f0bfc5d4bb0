/*
 * Serializable, so both public fields survive Java serialization.
 */
package com.ralnolio.familyhealth.mode;

import java.io.Serializable;

/**
 * 完成任务的提示：任务名与获得的壹豆，任务名为空时不提示
 */
public class TaskInfoBean implements Serializable {
    public String tipTaskName;
    public int tipTaskVal;
}

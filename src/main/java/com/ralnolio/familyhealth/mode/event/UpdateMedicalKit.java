/*
 * Holds a single bound-or-unbound flag, assigned in the constructor and read directly.
 */
package com.ralnolio.familyhealth.mode.event;

/**
 * 小熊智慧药箱绑定或解绑后发出，isBind 为 false 表示已解绑
 */
public class UpdateMedicalKit {
    public boolean isBind;

    public UpdateMedicalKit(boolean isBind) {
        this.isBind = isBind;
    }
}

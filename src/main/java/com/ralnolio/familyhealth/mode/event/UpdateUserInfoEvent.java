/*
 * Bundles the edited profile values (portrait file, nickname, birth date and gender) into public
 * fields set once by the constructor; the class does no checking of them.
 */
package com.ralnolio.familyhealth.mode.event;

import java.io.File;

/**
 * 个人信息修改后发出；未修改的项为 null、空串或 0
 */
public class UpdateUserInfoEvent {
    public File portrait;
    public String nickName;
    public String birthDate;
    public int gender;

    public UpdateUserInfoEvent(File portrait, String nickName, String birthDate, int gender) {
        this.portrait = portrait;
        this.nickName = nickName;
        this.birthDate = birthDate;
        this.gender = gender;
    }
}

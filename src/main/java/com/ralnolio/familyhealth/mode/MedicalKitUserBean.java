/*
 * Holds one health-profile entry from a medical kit; only name, position and isSelect can change
 * after loading, while the other fields are read through getters only.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 小熊智慧药箱中的健康档案
 */
public class MedicalKitUserBean {
    private String id;
    private String name;
    private String nickName;
    private String gender;
    /** 形如 2018-08-01 */
    private String birthday;
    /**
     * Public, unlike the other fields, so callers set this flag directly to mark an entry as
     * chosen.
     */
    public boolean isSelect;
    private int position;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

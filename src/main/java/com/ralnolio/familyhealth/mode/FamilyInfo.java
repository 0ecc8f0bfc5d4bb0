/*
 * Read-only profile of one family member. Age is a boxed Integer and stays null when unknown,
 * while height and weight are plain ints where 0 means not filled in, so callers check null for
 * one and zero for the others.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 家人信息：gender 1 男 2 女，age 未填生日时为空，身高 cm、体重 kg（0 为未填）
 */
public class FamilyInfo {
    private String portraitUrl;
    private String remark;
    /**
     * Name, nickName and remark are separate strings; nothing here picks which one to display.
     */
    private String name;
    private String nickName;
    private int gender;
    private Integer age;
    private int height;
    private int weight;
    private String mobile;

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getRemark() {
        return remark;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public Integer getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getMobile() {
        return mobile;
    }
}

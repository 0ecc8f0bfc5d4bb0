/*
 * Holds the signed-in user's profile. It is Serializable with a fixed version id, so a stored copy
 * stays readable while the class changes in compatible ways. Editable profile fields have setters;
 * id, mobile, portraitUrl and healthFile can only be read.
 */
package com.ralnolio.familyhealth.mode;

import java.io.Serializable;

/**
 * 个人信息。gender：1 男，2 女；height cm，weight kg；birthDate yyyy-MM-dd。
 * 以 "user_info" 缓存在 PreUtils 中。
 */
public class UserInfo implements Serializable {
    /**
     * Fixed at 1, so adding fields does not break reading older serialized copies; changing the
     * type of an existing field still would.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String mobile;
    private String nickName;
    private String name;
    /**
     * gender, height and weight are ints, so each defaults to 0 rather than null when unset.
     */
    private int gender;
    private String birthDate;
    private int height;
    private int weight;
    private String city;
    private String portraitUrl;
    private boolean healthFile;

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public boolean isHealthFile() {
        return healthFile;
    }
}

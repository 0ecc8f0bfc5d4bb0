/*
 * Settings view of one family circle: its name and a read-only member list. Its FamilyUser is a
 * different type from FamilyList.FamilyListInfo.FamilyUser, carrying gender and age instead of
 * nickname and portrait, so the two are not interchangeable.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 家庭圈设置：名称与成员
 */
public class FamilySet {
    private String familyName;
    private List<FamilyUser> familyUserList;

    public String getFamilyName() {
        return familyName;
    }

    public List<FamilyUser> getFamilyUserList() {
        return familyUserList;
    }

    /**
     * 家庭成员：id 为家庭成员 id，gender 1 男 2 女，age 未填生日时为空，admin 为圈主
     */
    public static class FamilyUser {
        private int id;
        private String remark;
        private int gender;
        private Integer age;
        private boolean admin;

        public int getId() {
            return id;
        }

        public String getRemark() {
            return remark;
        }

        public int getGender() {
            return gender;
        }

        public Integer getAge() {
            return age;
        }

        public boolean isAdmin() {
            return admin;
        }
    }
}

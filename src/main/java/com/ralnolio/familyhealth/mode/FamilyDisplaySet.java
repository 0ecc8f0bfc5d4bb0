/*
 * Splits family members into those shown on the home page and those not shown. Attention extends
 * NoAttention and adds only the isSelf flag, so both lists carry the same member fields, and code
 * written for NoAttention also accepts a shown member.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 首页展示的家人（attention，按展示顺序，含自己）与未展示的家人（notAttention）
 */
public class FamilyDisplaySet {
    private List<Attention> attention;
    private List<NoAttention> notAttention;

    public List<Attention> getAttention() {
        return attention;
    }

    public List<NoAttention> getNotAttention() {
        return notAttention;
    }

    public static class NoAttention {
        private int familyUserId;
        private String remark;
        /** 1 男，2 女 */
        private int gender;
        /**
         * Boxed, so a missing age stays null instead of becoming 0.
         */
        private Integer age;

        public int getFamilyUserId() {
            return familyUserId;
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
    }

    public static class Attention extends NoAttention {
        private boolean isSelf;

        public boolean isSelf() {
            return isSelf;
        }
    }
}

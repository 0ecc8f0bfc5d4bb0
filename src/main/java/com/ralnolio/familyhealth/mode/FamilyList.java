/*
 * Holds one page of the user's family circles, each with its members. Nesting runs FamilyList to
 * FamilyListInfo to FamilyUser, all read-only. creator says whether the current user owns the
 * circle, while each member's admin says whether that member is the owner, so the two flags answer
 * different questions.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 我的家庭圈列表的一页
 */
public class FamilyList {
    private List<FamilyListInfo> dataList;

    public List<FamilyListInfo> getDataList() {
        return dataList;
    }

    /**
     * 一个家庭圈：ID、名称、当前用户是否圈主、成员
     */
    public static class FamilyListInfo {
        private String familyId;
        private String familyName;
        /**
         * True only when the current user owns this circle.
         */
        private boolean creator;
        private List<FamilyUser> familyUserList;

        public String getFamilyId() {
            return familyId;
        }

        public String getFamilyName() {
            return familyName;
        }

        public boolean isCreator() {
            return creator;
        }

        public List<FamilyUser> getFamilyUserList() {
            return familyUserList;
        }

        /**
         * 家庭成员：id 为家庭成员 id（familyUserId），remark 为备注名，admin 为圈主
         */
        public static class FamilyUser {
            /**
             * Family member id rather than a user id; pass this where a familyUserId is expected.
             */
            private int id;
            private String remark;
            private String nickName;
            private String portraitUrl;
            private boolean admin;

            public int getId() {
                return id;
            }

            public String getRemark() {
                return remark;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPortraitUrl() {
                return portraitUrl;
            }

            public boolean isAdmin() {
                return admin;
            }
        }
    }
}

/*
 * Lists family members for the family page together with the chat account of the family health
 * adviser. Each member row carries bind flags for a blood-pressure monitor and a bracelet, a
 * medicine box id, and sample data objects of the BraceletDataBean and HomeMedicalKitBean types,
 * so sample data has the same shape as real data.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 家庭页的成员与各自的设备。成员没有某种设备时带该设备的示例数据（fakeBracelet、fakeLittleBear），页面按示例显示
 */
public class FamilyUserBean {
    /** 家庭健康顾问的云信账号 */
    private String imId;
    private List<DataListBean> dataList;

    public String getImId() {
        return imId;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        /**
         * User id of the member, whereas FamilySet and FamilyList carry a family member id
         * instead.
         */
        private int userId;
        /** 显示名（备注或昵称） */
        private String remark;
        private String portraitUrl;
        private boolean isBindBlood;
        private boolean isBindBracelet;
        /** 绑定的小熊智慧药箱，未绑定为空 */
        private String littleBearId;
        private BraceletDataBean fakeBracelet;
        private HomeMedicalKitBean fakeLittleBear;

        public int getUserId() {
            return userId;
        }

        public String getRemark() {
            return remark;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public boolean isBindBlood() {
            return isBindBlood;
        }

        public boolean isBindBracelet() {
            return isBindBracelet;
        }

        public String getLittleBearId() {
            return littleBearId;
        }

        public BraceletDataBean getFakeBracelet() {
            return fakeBracelet;
        }

        public HomeMedicalKitBean getFakeLittleBear() {
            return fakeLittleBear;
        }
    }
}

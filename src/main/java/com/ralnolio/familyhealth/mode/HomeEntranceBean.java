/*
 * Home-page service entrances, each a read-only scheme category with a name and an icon.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 首页服务入口，每项打开一类定制方案的列表
 */
public class HomeEntranceBean {
    private List<SchemeHomeVosBean> schemeHomeVos;

    public List<SchemeHomeVosBean> getSchemeHomeVos() {
        return schemeHomeVos;
    }

    public static class SchemeHomeVosBean {
        /** 方案分类 id，即方案列表的 id */
        private int homeId;
        /**
         * Name and icon are strings returned as stored; no fallback is applied here.
         */
        private String scheName;
        private String scheIcon;

        public int getHomeId() {
            return homeId;
        }

        public String getScheName() {
            return scheName;
        }

        public String getScheIcon() {
            return scheIcon;
        }
    }
}

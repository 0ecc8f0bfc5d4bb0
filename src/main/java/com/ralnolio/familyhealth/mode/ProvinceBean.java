/*
 * Builds a two-level place list for a picker: provinces, each with its cities.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 省份及其城市（assets/CityList.json：[{name, citylist:[{name}]}]）
 */
public class ProvinceBean {
    private String name;
    private List<CityBean> citylist;

    public String getName() {
        return name;
    }

    public List<CityBean> getCitylist() {
        return citylist;
    }

    /**
     * 选择器显示名称
     */
    @Override
    public String toString() {
        // Returns only the name, so a picker that labels items by toString shows the plain place
        // name.
        return name;
    }

    public static class CityBean {
        private String name;

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Cities follow the same rule: the label is just the name.
            return name;
        }
    }
}

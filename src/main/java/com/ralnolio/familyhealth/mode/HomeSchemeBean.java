package com.ralnolio.familyhealth.mode;

/**
 * 首页为用户推荐的定制方案，没有时接口 data 为空
 */
public class HomeSchemeBean {
    private String scheName;
    private String scheInfo;
    private String scheImg;
    private String h5Url;

    public String getScheName() {
        return scheName;
    }

    public String getScheInfo() {
        return scheInfo;
    }

    public String getScheImg() {
        return scheImg;
    }

    public String getH5Url() {
        return h5Url;
    }
}

package com.ralnolio.familyhealth.mode;

/**
 * 首页推荐图，点击按 jumpType 打开 adUrl
 */
public class HomeRecommendBean {
    private String title;
    private String imgUrl;
    private String adUrl;
    private int jumpType;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getJumpType() {
        return jumpType;
    }
}

/*
 * Holds the splash-ad fields behind getters only; the class declares no setters or constructor, so
 * none of its own code assigns the fields.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 启动页广告：图片地址、点击跳转地址、标题和跳转类型
 */
public class AdBean {
    private String title;
    private String imgUrl;
    private String adUrl;
    /**
     * Stays 0 when no value has been assigned.
     */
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

/*
 * One article or video item with public fields. The type nests itself in recommendList, so a
 * detail item can carry related items of the same shape.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 推荐内容（资讯或视频）；详情里 recommendList 为相关推荐
 */
public class RecommendBean {
    public int infoId;
    public String title;
    public String[] tagList;
    /**
     * 封面图
     */
    public String pageUrl;
    public String videoUrl;
    public String brief;
    /**
     * 内容的 H5 页面，也是分享的链接
     */
    public String shareUrl;
    /**
     * 1 资讯，2 视频
     */
    public int typeCont;
    public boolean isOnline;
    public String publishTime;
    public List<RecommendBean> recommendList;
}

package com.ralnolio.familyhealth.mode;

/**
 * 首页推荐图：与轮播图相同，点击按 jumpType 打开 adUrl
 */
public class HomeRecommendBean extends HomeBannerBean {
}

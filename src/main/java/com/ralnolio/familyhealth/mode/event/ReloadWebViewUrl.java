package com.ralnolio.familyhealth.mode.event;

/**
 * H5 页面需要重新加载（购物车变化后）
 */
public class ReloadWebViewUrl {
}

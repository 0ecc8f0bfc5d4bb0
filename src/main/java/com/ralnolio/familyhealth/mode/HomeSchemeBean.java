package com.ralnolio.familyhealth.mode;

/**
 * 首页为用户推荐的定制方案（字段同方案列表的一项），没有时接口 data 为空
 */
public class HomeSchemeBean extends SchemeListBean.DataListBean {
}

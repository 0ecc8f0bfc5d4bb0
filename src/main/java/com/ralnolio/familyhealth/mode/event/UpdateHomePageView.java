package com.ralnolio.familyhealth.mode.event;

/**
 * 首页数据需要刷新（档案、家庭圈、设备变化后）
 */
public class UpdateHomePageView {
}

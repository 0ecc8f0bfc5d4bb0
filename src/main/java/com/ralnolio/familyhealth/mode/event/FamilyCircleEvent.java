package com.ralnolio.familyhealth.mode.event;

/**
 * 家庭圈有变化（创建、改名、成员、备注），列表需刷新
 */
public class FamilyCircleEvent {
}

package com.ralnolio.familyhealth.mode.event;

/**
 * 支付成功后刷新尊享服务状态
 */
public class UpdateEnjoyService {
}

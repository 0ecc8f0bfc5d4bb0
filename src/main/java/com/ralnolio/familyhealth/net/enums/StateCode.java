package com.ralnolio.familyhealth.net.enums;

/**
 * 接口返回的状态码（JsonResponse.code）。
 * 000 成功；001/003 登录失效（需重新登录）；010/020 业务异常，data 中带提示内容。
 */
public enum StateCode {
    /** 请求成功 */
    C000("000", "成功"),
    /** 未登录或 token 无效 */
    C001("001", "登录已失效，请重新登录"),
    /** 参数错误 */
    C002("002", "参数错误"),
    /** token 已过期 */
    C003("003", "登录已过期，请重新登录"),
    /** 验证码错误或已失效 */
    C004("004", "验证码错误"),
    /** 数据不存在 */
    C005("005", "数据不存在"),
    /** 业务异常，data 为 ExceptionHint（标题 + 内容） */
    C010("010", "操作失败"),
    /** 商品异常，data 为异常商品列表 */
    C020("020", "商品信息有变化"),
    /** 服务器异常 */
    C500("500", "服务器异常"),
    /** 本地：网络连接失败 */
    C900("900", "网络连接失败，请检查网络");

    private final String status;
    private final String msg;

    StateCode(String status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

/*
 * Pairs one combined-request path with its parsed reply and the message to show, all fixed at
 * construction. isSuccess needs both a non-null reply and a success code, so a slot holding the
 * synthetic 900 reply counts as a failure.
 */
package com.ralnolio.familyhealth.net.combine;

import com.ralnolio.familyhealth.net.bean.JsonResponse;

/**
 * 合并请求中单个接口的结果，按 requestUrl（接口路径）区分
 */
public class ResponseModel {
    private final String requestUrl;
    private final JsonResponse jsonResponse;
    private final String errorMsg;

    public ResponseModel(String requestUrl, JsonResponse jsonResponse, String errorMsg) {
        this.requestUrl = requestUrl;
        this.jsonResponse = jsonResponse;
        this.errorMsg = errorMsg;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public JsonResponse getJsonResponse() {
        return jsonResponse;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 服务器已应答且 code 为成功
     */
    public boolean isSuccess() {
        return jsonResponse != null && jsonResponse.isSuccess();
    }
}

package com.ralnolio.familyhealth.net.requestCallback;

import com.ralnolio.familyhealth.net.bean.JsonResponse;

/**
 * 请求回调，在主线程调用。
 * code 为 000 时回调 onReqSuccess，其余（含网络失败）回调 onReqFailed，errorMsg 为可直接提示的文字。
 */
public interface ReqCallBack<T> {

    void onReqSuccess(JsonResponse result);

    void onReqFailed(JsonResponse result, String errorMsg);
}

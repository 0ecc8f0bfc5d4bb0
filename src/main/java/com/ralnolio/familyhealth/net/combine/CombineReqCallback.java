package com.ralnolio.familyhealth.net.combine;

import java.util.List;

/**
 * 合并请求回调，所有接口都返回后在主线程调用一次。
 * 所有接口都得到服务器应答时回调 onReqSuccess（每项再用 isSuccess 判断各自结果），
 * 任一接口网络失败时回调 onReqFailed。列表顺序与请求顺序一致。
 */
public interface CombineReqCallback {

    void onReqSuccess(List<ResponseModel> responseModelList);

    void onReqFailed(List<ResponseModel> responseModelList);
}

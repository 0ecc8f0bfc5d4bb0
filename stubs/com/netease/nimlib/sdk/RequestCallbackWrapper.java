// Stand-in for the NetEase IM (NIM) SDK: a callback that receives every outcome in one method.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {
    /** Code passed to onResult for a successful call. */
    public static final int RES_SUCCESS = 200;
    /** Code passed to onResult when the call threw. */
    public static final int RES_EXCEPTION = 1000;

    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(RES_SUCCESS, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(RES_EXCEPTION, null, exception);
    }
}

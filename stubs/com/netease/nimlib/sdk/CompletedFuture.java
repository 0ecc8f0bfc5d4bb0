// Stand-in for the NetEase IM (NIM) SDK: a call result that is already known. The in-memory
// stand-in finishes every call at once, so the callback runs as soon as it is set.
package com.netease.nimlib.sdk;

public final class CompletedFuture<T> implements InvocationFuture<T> {
    private final T result;
    private final int failCode;

    private CompletedFuture(T result, int failCode) {
        this.result = result;
        this.failCode = failCode;
    }

    public static <T> CompletedFuture<T> success(T result) {
        return new CompletedFuture<>(result, 0);
    }

    public static <T> CompletedFuture<T> failure(int code) {
        return new CompletedFuture<>(null, code);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (failCode != 0) {
            callback.onFailed(failCode);
        } else {
            callback.onSuccess(result);
        }
    }
}

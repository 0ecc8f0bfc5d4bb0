// Stand-in for the NetEase IM (NIM) SDK: result of an asynchronous SDK call.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    /** The call failed with a response code. */
    void onFailed(int code);

    void onException(Throwable exception);
}

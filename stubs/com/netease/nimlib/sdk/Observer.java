// Stand-in for the NetEase IM (NIM) SDK: receives the events an observer was registered for.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}

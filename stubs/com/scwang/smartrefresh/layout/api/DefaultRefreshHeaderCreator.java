// Stand-in for the SmartRefreshLayout (v1) library: builds the header of every layout that has no
// header of its own.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}

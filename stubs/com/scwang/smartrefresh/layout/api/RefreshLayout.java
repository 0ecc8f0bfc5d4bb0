// Stand-in for the SmartRefreshLayout (v1) library: the refresh layout as its headers and
// listeners see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Finishes the running refresh and hides the header. */
    RefreshLayout finishRefresh();
}

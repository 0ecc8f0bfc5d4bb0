// Stand-in for the SmartRefreshLayout (v1) library: the header view shown above the content while
// it is pulled down and while it refreshes.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    /** The header's view, placed by the layout above its content. */
    View getView();

    /** The layout started (true) or finished (false) refreshing. */
    void onRefreshStateChanged(boolean refreshing);
}

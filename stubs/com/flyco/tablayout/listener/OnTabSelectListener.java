// Stand-in for the FlycoTabLayout library: tab selection callbacks of SlidingTabLayout.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** A tab other than the current one was clicked. */
    void a(int position);

    /** The current tab was clicked again. */
    void b(int position);
}

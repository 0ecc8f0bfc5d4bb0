/*
 * Variant for callers that change the inner list themselves and then report the outcome. Each of
 * the three methods resets the flags and refreshes everything, which rebinds the footer so that
 * bindFooter decides whether to request again.
 */
package com.ralnolio.familyhealth.widget;

import android.support.v7.widget.RecyclerView;

/**
 * 由调用方自己往列表里加数据的“加载更多”：加完后告诉它本页已完成（loadMoreComplete）
 * 或没有更多（loadMoreEnd）；换了数据源时 reload 重新从尾部请求。
 */
public class LoadMoreAdapterWrapper2 extends LoadMoreAdapterWrapper {

    public LoadMoreAdapterWrapper2(RecyclerView.Adapter adapter, RequestToLoadMoreListener listener) {
        super(adapter, listener);
    }

    /**
     * 本页已加入列表，尾部仍在屏幕内时接着请求下一页
     */
    public void loadMoreComplete() {
        requesting = false;
        // Full refresh because this class is not told which rows were added.
        notifyDataSetChanged();
    }

    /**
     * 没有更多了
     */
    public void loadMoreEnd() {
        requesting = false;
        // Rebinding now shows the end text and sends no further requests.
        noMore = true;
        notifyDataSetChanged();
    }

    /**
     * 列表已清空，重新请求
     */
    public void reload() {
        requesting = false;
        // Both flags are cleared, so the next footer binding asks for data again, starting with
        // the first page if the list is empty.
        noMore = false;
        notifyDataSetChanged();
    }
}

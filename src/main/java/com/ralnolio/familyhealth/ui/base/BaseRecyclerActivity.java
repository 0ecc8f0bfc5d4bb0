/*
 * Builds a paged vertical list screen with pull-to-refresh on an XRecyclerView. Subclasses supply
 * the item layout, view holders, binding and loadData for a page number. initViews creates the
 * views and an adapter backed by the shared items list. initListeners turns a pull-down into a
 * reload of page 1 and a pull-up into a request for the next page. The subclass hands each result
 * back through showData or showNoData. pageIndex is shared state: it decides whether a result
 * replaces or extends the list, so it must still hold the requested page when those methods run.
 */
package com.ralnolio.familyhealth.ui.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralnolio.familyhealth.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerActivity<T> extends BaseActivity {

    public XRecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    public LinearLayout noDataLayout;  //缺省提示

    public ImageView noDataImage;
    public TextView noDataText;
    public Button noDataButton;

    /**
     * The adapter's item count is this list's size, so the list should only change together with
     * notifyDataSetChanged, as showData does.
     */
    public List<T> items = new ArrayList<T>();

    // 分页
    public int pageIndex = 1;      //当前页
    public int pageSize = 10;      //页大小

    protected abstract int getItemLayout();

    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public abstract void loadData(int page);

    @Override
    protected int getLayoutId() {
        return R.layout.base_recycler;
    }


    @Override
    protected void initViews() {
        noDataLayout = findViewById(R.id.ll_list_nodata);
        noDataImage = findViewById(R.id.ivNodata);
        noDataText = findViewById(R.id.tvNodataContent);
        noDataButton = findViewById(R.id.btnNodata);

        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // These style numbers and the arrow drawable are passed straight to XRecyclerView to set
        // its header and footer indicators.
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.getDefaultFootView().setLoadingHint(getResources().getString(R.string.loading));
        recyclerView.getDefaultFootView().setNoMoreHint(getResources().getString(R.string.bottom_hint));

        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The layout comes from getItemLayoutId(viewType), which by default ignores
                // viewType and returns getItemLayout(); override both it and getItemViewType2 to
                // mix row layouts.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(getItemLayoutId(viewType), parent, false);

                // By default this two-argument version drops viewType and delegates to the
                // subclass's one-argument createViewHolder.
                return BaseRecyclerActivity.this.createViewHolder(view, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BaseRecyclerActivity.this.bindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public int getItemViewType(int position) {
                return getItemViewType2(position);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                BaseRecyclerActivity.this.pageIndex = 1;
                // Because pageIndex is reset to 1 first, showData will clear items and end the
                // refresh instead of appending.
                loadData(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // 上拉加载
                BaseRecyclerActivity.this.pageIndex += 1;
                // pageIndex moves forward before the request, so asking for page 3 leaves
                // pageIndex at 3 when showData appends its rows.
                loadData(pageIndex);
            }
        });
    }

    protected void showData(List<? extends T> list) {
        // Example: page 1 with 10 rows replaces items with those rows; page 2 with 0 rows keeps
        // the items and sets no-more, so the footer shows the bottom hint.
        if (pageIndex == 1) {
            items.clear();
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }

        // An empty first page means there is nothing to show at all, so the placeholder appears;
        // an empty later page only marks the end of the list.
        if (list.size() == 0) {
            if (pageIndex == 1) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setNoMore(true);
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    protected void showNoData() {
        // Ends whichever spinner is running before showing the placeholder; items and the adapter
        // are left unchanged.
        completeLoading();

        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the pull-to-refresh for page 1, or the load of a later page.
     */
    protected void completeLoading() {
        if (pageIndex == 1) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }
    }

    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return createViewHolder(itemView);
    }

    protected int getItemLayoutId(int viewType) {
        return getItemLayout();
    }

    /**
     * This value reaches the adapter's getItemViewType and then comes back as viewType in
     * getItemLayoutId and createViewHolder; every row is type 0 unless a subclass overrides it.
     */
    protected int getItemViewType2(int position) {
        return 0;
    }
}

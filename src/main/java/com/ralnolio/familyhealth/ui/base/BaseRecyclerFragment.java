/*
 * Shows a paged vertical list in a fragment, using an XRecyclerView whose adapter displays the
 * shared items list. Subclasses supply the item layout, holder creation, binding and loadData for
 * a page. Pull-down sets pageIndex to 1 and pull-up increments it, each before calling loadData.
 * The subclass returns results through showData or showNoData, which read pageIndex to choose
 * between replacing and appending rows, and between ending the refresh or the load-more spinner.
 * Every row uses the same layout, since the adapter ignores view types.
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

/**
 * 封装RecyclerView
 * 实现下拉刷新，上拉加载
 * 实现空数据隐藏
 */
public abstract class BaseRecyclerFragment<T> extends BaseFragment {

    public XRecyclerView recyclerView;
    public RecyclerView.Adapter adapter;

    public LinearLayout noDataLayout;  //缺省提示
    public ImageView noDataImage;
    public TextView noDataText;
    public Button noDataButton;

    // 分页
    public int pageIndex = 1;      //当前页
    public int pageSize = 10;      //页大小
    /**
     * This list is the adapter's data source and its size is the item count, so any change to it
     * must be followed by notifyDataSetChanged.
     */
    public List<T> items = new ArrayList<T>();

    @Override
    protected int getLayoutId() {
        return R.layout.base_recycler;
    }

    protected abstract int getItemLayoutId();
    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView);
    protected abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    @Override
    protected void initView(View view) {
        // showData and showNoData use noDataLayout without checking it, so the layout handed to
        // initView must contain ll_list_nodata.
        noDataLayout = view.findViewById(R.id.ll_list_nodata);
        noDataImage = view.findViewById(R.id.ivNodata);
        noDataText = view.findViewById(R.id.tvNodataContent);
        noDataButton = view.findViewById(R.id.btnNodata);

        recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The style numbers and arrow drawable go straight to XRecyclerView to set its header and
        // footer indicators.
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.iconfont_downgrey);

        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.getDefaultFootView().setLoadingHint(getResources().getString(R.string.loading));
        recyclerView.getDefaultFootView().setNoMoreHint(getResources().getString(R.string.bottom_hint));

        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every row inflates the same getItemLayoutId() layout, because viewType is not
                // used here.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(getItemLayoutId(), parent, false);

                return BaseRecyclerFragment.this.createViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BaseRecyclerFragment.this.bindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }


    protected void showData(List<? extends T> list) {
        // Page 1 replaces the list and ends the pull-down spinner; any later page appends to it
        // and ends the footer spinner.
        if (pageIndex == 1) {
            items.clear();
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }

        // If page 2 returns 0 rows, items stay as they were and setNoMore(true) switches the
        // footer to the bottom hint; if page 1 returns 0 rows, items end up empty and the
        // placeholder shows.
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
        // The whole adapter is refreshed after every page, even an empty one, so a cleared page 1
        // also disappears from the screen.
        adapter.notifyDataSetChanged();
    }

    protected void showNoData() {
        // The spinner choice mirrors showData, so a failed or empty request still stops the
        // indicator the user started.
        if (pageIndex == 1) {
            recyclerView.refreshComplete();
        } else {
            recyclerView.loadMoreComplete();
        }

        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                pageIndex = 1;
                loadData(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // 上拉加载
                pageIndex += 1;
                // loadData receives the already advanced page number, and showData later sees that
                // same number in pageIndex.
                loadData(pageIndex);
            }
        });
    }

    // ============================================================================================
    // 功能
    // ============================================================================================
    public abstract void loadData(int pageIndex);
}

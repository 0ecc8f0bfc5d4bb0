/*
 * Runs the recommend page: a collapsible header with a banner carousel and a channel tab strip,
 * above a paged content list that can be pulled to refresh. initData requests banners and resizes
 * the header to match, then requests tabs; the first tab is marked selected, so TabAdapter's bind
 * callback builds a fresh RecommendAdapter and LoadMoreAdapterWrapper for it, and pages are
 * requested through loadContent. Each tag caches its own RecommendListBean, so returning to a tab
 * reuses its loaded items and page counter. loadMoreAdapter is shared state: replies meant for an
 * earlier wrapper are dropped once a tab switch or refresh has replaced it.
 */
package com.ralnolio.familyhealth.ui.recommend.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.HomeBannerBean;
import com.ralnolio.familyhealth.mode.RecommendListBean;
import com.ralnolio.familyhealth.mode.RecommendTagBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendAdapter;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendBannerAdapter;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendNodataAdapter;
import com.ralnolio.familyhealth.ui.recommend.adapter.TabAdapter;
import com.ralnolio.familyhealth.utils.JumpUtils;
import com.ralnolio.familyhealth.utils.SmartLog;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.BannerLayout;
import com.ralnolio.familyhealth.widget.BannerLayout2;
import com.ralnolio.familyhealth.widget.LoadMoreAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView contentRecycler;
    private RecyclerView tabRecycler;
    private BannerLayout2 bannerLayout;
    private AppBarLayout appBar;
    private View toolbarLayout;

    private List<RecommendTagBean> tagList;
    private RecommendTagBean selectedTag;
    private RecommendAdapter contentAdapter;
    private LoadMoreAdapterWrapper loadMoreAdapter;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Header heights captured by the first collapseHeader; 0 means not yet captured, which
     * restoreHeader treats as nothing to restore.
     */
    int appBarExpandedHeight = 0;
    int toolbarExpandedHeight = 0;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initData() {
        InterfaceAPI.getInstance().getRecommendBanners(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                List<HomeBannerBean> banners = response.getData(new TypeToken<List<HomeBannerBean>>() {
                });
                // Without banners the header shrinks to the tab strip; a failed banner request
                // does the same.
                if (ValidateUtil.isEmpty(banners)) {
                    collapseHeader();
                    return;
                }

                restoreHeader();

                RecommendBannerAdapter bannerAdapter = new RecommendBannerAdapter(getContext(), banners);
                bannerAdapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        HomeBannerBean bean = banners.get(position);
                        String url = bean.getAdUrl();
                        JumpUtils.jump(getContext(), bean.getTitle(), url, bean.getJumpType());
                    }
                });
                bannerLayout.setAdapter(bannerAdapter);
                bannerLayout.setAutoPlaying(true);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String msg) {
                collapseHeader();
            }
        });

        loadTabs();
    }

    private void collapseHeader() {
        appBar.setExpanded(false);

        // Saving only once keeps the expanded sizes, because a second collapse would otherwise
        // record the already shrunken heights.
        if (appBarExpandedHeight == 0) {
            appBarExpandedHeight = appBar.getLayoutParams().height;
            toolbarExpandedHeight = toolbarLayout.getLayoutParams().height;
        }

        // The app bar is left just tall enough for the tab strip, and the toolbar layout gets zero
        // height.
        appBar.getLayoutParams().height = tabRecycler.getLayoutParams().height;

        toolbarLayout.getLayoutParams().height = 0;
    }

    private void restoreHeader() {
        // Returns early when the header was never collapsed, since its heights are still the
        // expanded ones.
        if (appBarExpandedHeight == 0) return;

        appBar.getLayoutParams().height = appBarExpandedHeight;
        toolbarLayout.getLayoutParams().height = toolbarExpandedHeight;
        appBar.setExpanded(true);
    }

    private void loadTabs() {

        //显示刷新加载动画
        swipeRefresh.post(() -> swipeRefresh.setRefreshing(true));

        // Tags are fetched only while none are held, so a refresh with tags already loaded does
        // not request them again.
        if (ValidateUtil.isEmpty(tagList)) {
            InterfaceAPI.getInstance().getRecommendTags(new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse response) {
                    swipeRefresh.setRefreshing(false);
                    appBar.setVisibility(View.VISIBLE);
                    tagList = response.getData(new TypeToken<List<RecommendTagBean>>() {
                    });

                    if (ValidateUtil.isNotEmpty(tagList)) {

                        // Marking the first tag selected before the adapter is built makes its
                        // first bind call onSelect, which loads that channel's content without a
                        // click.
                        tagList.get(0).isSelect = true;

                        TabAdapter tabAdapter = new TabAdapter(tagList, new TabAdapter.SelectListener() {
                            @Override
                            public void onSelect(RecommendTagBean tag) {
                                GSYVideoManager.releaseAllVideos();

                                // selectedTag is what pull-to-refresh reloads; until a tag is
                                // selected, a refresh reruns initData instead.
                                selectedTag = tag;

                                // Each selection gets new adapters, so the previous channel's rows
                                // are detached and any reply still pending for the old wrapper is
                                // ignored in loadContent.
                                contentAdapter = new RecommendAdapter();
                                loadMoreAdapter = new LoadMoreAdapterWrapper(contentAdapter, new LoadMoreAdapterWrapper.RequestToLoadMoreListener() {
                                    @Override
                                    public void onLoadMoreRequested() {
                                        loadContent(tag);
                                    }
                                });
                                // A tag seen before still holds its RecommendListBean, so its
                                // cached items show at once and the next load continues from its
                                // saved page.
                                if (ValidateUtil.isNotEmpty(tag.recommendList)) {
                                    contentAdapter.setBeans(tag.recommendList.dataList);
                                }
                                contentRecycler.setAdapter(loadMoreAdapter);
                                // 这里在标签列表的布局过程中被调用，内容列表此时的布局请求会丢失，布局完成后再请求一次
                                contentRecycler.post(contentRecycler::requestLayout);
                            }
                        });
                        tabRecycler.setAdapter(tabAdapter);


                    } else {
                        //无数据
                        showNoData();
                    }
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String msg) {
                    swipeRefresh.setRefreshing(false);
                    showError();
                }
            });
        }
    }

    private void loadContent(RecommendTagBean tag) {
        // A tag with no cached list gets a new RecommendListBean, whose current counter sets the
        // page number sent below.
        if (ValidateUtil.isEmpty(tag.recommendList)) {
            tag.recommendList = new RecommendListBean();
            contentAdapter.setBeans(tag.recommendList.dataList);
        }

        // Captures the wrapper that is active when the request is made. For example, a reply for
        // tab A that arrives after tab B was chosen fails the identity check and returns, so rows
        // from two channels are never mixed.
        final LoadMoreAdapterWrapper requestWrapper = loadMoreAdapter;
        InterfaceAPI.getInstance().getRecommendList(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                if (requestWrapper != loadMoreAdapter) {
                    return;
                }
                RecommendListBean listBean = response.getData(new TypeToken<RecommendListBean>() {
                });
                if (ValidateUtil.isNotEmpty(listBean)) {
                    // Stores the page the server returned so the next request asks for current +
                    // 1; a tag at page 2 requests page 3.
                    tag.recommendList.current = listBean.current;
                    loadMoreAdapter.appendData(tag.recommendList.dataList, listBean.dataList);
                } else {
                    // When no list bean comes back, appendData still receives an empty page.
                    loadMoreAdapter.appendData(tag.recommendList.dataList, new ArrayList<>());
                }

                // If the channel has no items at all after this page, the whole list is swapped
                // for the no-data view.
                if (ValidateUtil.isEmpty(tag.recommendList.dataList)) {
                    showNoData();
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String msg) {
                if (requestWrapper != loadMoreAdapter) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                showNoData();
            }
        }, tag.channelId, tag.recommendList.current + 1);

    }


    private void showNoData() {

        // Replacing the adapter detaches the current load-more wrapper from the list, though the
        // loadMoreAdapter field still refers to it.
        contentRecycler.setAdapter(new RecommendNodataAdapter());
    }

    private void showError() {
        //隐藏tab和banner
        appBar.setVisibility(View.INVISIBLE);


        // INVISIBLE hides tabs and banner but keeps their space; the tab success path makes the
        // header visible again. Reload reruns initData, which fetches tags again because a failed
        // request leaves tagList unset.
        RecommendNodataAdapter adapter = new RecommendNodataAdapter();
        adapter.configureReload(true, new RecommendNodataAdapter.OnReloadListener() {
            @Override
            public void onReload(View movie) {
                SmartLog.info("onReload");
                initData();
            }
        });
        contentRecycler.setAdapter(adapter);
    }

    @Override
    protected void initView(View view) {
        swipeRefresh = view.findViewById(R.id.v_swiperefresh);
        contentRecycler = view.findViewById(R.id.v_content_recycler);
        tabRecycler = view.findViewById(R.id.v_tab_recycler);
        bannerLayout = view.findViewById(R.id.v_banner_layout);
        appBar = view.findViewById(R.id.v_app_bar);
        toolbarLayout = view.findViewById(R.id.toolbar_layout);

        // An empty adapter is attached so the list has one before any data arrives.
        contentRecycler.setAdapter(new RecommendAdapter());
    }

    @Override
    protected void initListener() {

        // AppBarLayout reports 0 when fully expanded and negative offsets while collapsing, so
        // pull-to-refresh is enabled only while the header is fully open.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // 返回正在滑动的距离
                if (i >= 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });


        swipeRefresh.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Playing videos are released before the list is rebuilt or reloaded.
                GSYVideoManager.releaseAllVideos();
                if (selectedTag == null) {
                    initData();
                } else {
                    contentAdapter = new RecommendAdapter();
                    loadMoreAdapter = new LoadMoreAdapterWrapper(contentAdapter, () -> loadContent(selectedTag));
                    // Clearing the cached list makes loadContent start over with a new
                    // RecommendListBean instead of continuing from the saved page; the spinner
                    // started by the pull is turned off in loadContent's callbacks.
                    selectedTag.recommendList = null;
                    contentRecycler.setAdapter(loadMoreAdapter);
                }
            }
        });

    }
}

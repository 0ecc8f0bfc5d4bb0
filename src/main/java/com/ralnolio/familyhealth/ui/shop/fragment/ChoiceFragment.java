/*
 * Builds the shop's featured page by loading banners, the user's task points, featured choices and
 * commodity tabs in a fixed chain of network callbacks. The chain ends by handing all of them to
 * one ChoiceAdapter inside a load-more wrapper. Banner and points failures are passed over, while
 * choice and tab failures end the chain in showError. Commodities for the selected tab are paged
 * through loadCommodities, which fills the commodities list the adapter was built with.
 * Pull-to-refresh, a LoginEvent on EventBus and the retry click on the error view all restart the
 * chain from initData.
 */
package com.ralnolio.familyhealth.ui.shop.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BaseListBean;
import com.ralnolio.familyhealth.mode.ChoiceBean;
import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.mode.HomeBannerBean;
import com.ralnolio.familyhealth.mode.TabBean;
import com.ralnolio.familyhealth.mode.TaskIntegralBean;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.shop.adapter.ChoiceAdapter;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.LoadMoreAdapterWrapper2;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChoiceFragment extends BaseFragment {

    public static ChoiceFragment newInstance() {
        return new ChoiceFragment();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * banners and taskIntegral are only overwritten on success, so after a failed request the next
     * adapter gets the previous values, or null on the first load.
     */
    private List<HomeBannerBean> banners;
    private TaskIntegralBean taskIntegral;
    private List<ChoiceBean> choices;
    private List<TabBean> tabs;

    /**
     * The same list object is passed to ChoiceAdapter, so loadCommodities fills it in place rather
     * than replacing it; it is cleared only when page 1 arrives.
     */
    public List<CommodityBean> commodities = new ArrayList<>();

    /**
     * loadTabs resets page to 0 and each load-more request increments it before fetching, so the
     * first commodity request asks for page 1.
     */
    public int tabId, page = 0;
    private ChoiceAdapter adapter;
    public LoadMoreAdapterWrapper2 loadMoreAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_choice;
    }

    @Override
    protected void initData() {
        // First step of the chain; both outcomes go on to loadTaskIntegral, so a banner failure
        // does not stop the page.
        InterfaceAPI.getInstance().getShopBanners(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                banners = result.getData(new TypeToken<List<HomeBannerBean>>() {
                });
                loadTaskIntegral();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                loadTaskIntegral();
            }
        });
    }

    @Override
    protected void initView(View view) {
        // Paired with the unregister call in onDestroy; while registered, onLoginStatusChange
        // receives LoginEvent.
        EventBus.getDefault().register(this);
        swipeRefreshLayout = view.findViewById(R.id.v_swiperefresh);
        recyclerView = view.findViewById(R.id.v_recyclerview);
        errorView = view.findViewById(R.id.error_replay);
        // A pull restarts the whole chain; the spinner stops only when loadTabs succeeds or
        // showError runs.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                errorView.setVisibility(View.GONE);
                initData();

            }
        });
    }

    @Override
    protected void initListener() {

    }

    /**
     * Not private because the retry click listener in ChoiceFragment.RetryClickListener reads it.
     */
    View errorView;

    /**
     * Points are fetched only for a logged-in user; when logged out, and on failure, taskIntegral
     * stays as it was and loadChoices still runs.
     */
    private void loadTaskIntegral() {
        if (isLogin()) {
            InterfaceAPI.getInstance().getTaskIntegral(new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    taskIntegral = result.getData(new TypeToken<TaskIntegralBean>() {
                    });
                    loadChoices();
                }

                @Override
                public void onReqFailed(JsonResponse response, String errorMsg) {
                    loadChoices();
                }
            });
        } else {
            loadChoices();
        }
    }

    /**
     * Unlike the earlier steps, a failure here stops the chain and shows the error view, so no
     * adapter is built without choices.
     */
    private void loadChoices() {
        InterfaceAPI.getInstance().getChoiceList(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                choices = result.getData(new TypeToken<List<ChoiceBean>>() {
                });
                loadTabs();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                showError();
            }
        });
    }

    private void loadTabs() {
        InterfaceAPI.getInstance().getCommodityTabs(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                swipeRefreshLayout.setRefreshing(false);
                tabs = result.getData(new TypeToken<List<TabBean>>() {
                });
                // A non-empty tab list is required; an empty or missing one throws out of the
                // callback instead of building the adapter.
                if (ValidateUtil.isEmpty(tabs)) {
                    throw new NullPointerException();
                }
                // The first tab starts selected and its id becomes the tab whose commodities
                // loadCommodities fetches.
                tabs.get(0).isSelect = true;
                tabId = tabs.get(0).id;
                page = 0;
                setupAdapter();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                showError();
            }
        });
    }

    public void loadCommodities() {
        // Captured so the callbacks can tell whether tabId changed while the request was in
        // flight.
        final int requestTabId = tabId;
        InterfaceAPI.getInstance().getCommodityList(tabId, page, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // A page of a tab left since is not shown
                if (requestTabId != tabId) {
                    return;
                }
                BaseListBean<CommodityBean> data = result.getData(new TypeToken<BaseListBean<CommodityBean>>() {
                });
                // Page 1 replaces the list. For example, after loadTabs sets page 0, the first
                // load-more makes it 1 and clears stale items; pages 2, 3 and later then append.
                if (page == 1) {
                    commodities.clear();
                }
                // A non-empty page lets loading continue; an empty or missing page ends load-more
                // for this tab.
                if (ValidateUtil.isNotEmpty(data.dataList)) {
                    commodities.addAll(data.dataList);
                    loadMoreAdapter.loadMoreComplete();
                } else {
                    loadMoreAdapter.loadMoreEnd();

                }
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                // A failure for a tab that is no longer selected is ignored as well, so it cannot
                // raise the error view over the current tab.
                if (requestTabId != tabId) {
                    return;
                }
                showError();
            }
        });
    }

    /**
     * Shared failure path for loadChoices, loadTabs and loadCommodities; each call binds a fresh
     * retry listener.
     */
    private void showError() {
        swipeRefreshLayout.setRefreshing(false);
        errorView.setVisibility(View.VISIBLE);
        // Retry listener, guarded against repeated clicks by SingleClickAspect
        errorView.setOnClickListener(new ChoiceFragment.RetryClickListener(this));
    }

    private void setupAdapter() {
        // Each successful chain builds a new adapter and wrapper, replacing the earlier ones on
        // the RecyclerView.
        adapter = new ChoiceAdapter(taskIntegral, banners, choices, tabs, commodities, this);
        loadMoreAdapter = new LoadMoreAdapterWrapper2(adapter, new LoadMoreAdapterWrapper2.RequestToLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                loadCommodities();
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    @Subscribe
    public void onLoginStatusChange(LoginEvent loginEvent) {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Click listener for the error view; onClick routes the click through SingleClickAspect, and
     * the body runs only via RetryClickClosure.
     */
    static class RetryClickListener implements View.OnClickListener {
        /**
         * Static description of onClick, set once by initJoinPoints when the class initializes and
         * reused for every join point.
         */
        private static JoinPoint.StaticPart onClickStaticPart = null;
        final ChoiceFragment fragment;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("ChoiceFragment.java", ChoiceFragment.RetryClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment$RetryClickListener", "android.view.View", "v", "", "void"), 230);
        }

        RetryClickListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        // Original click body, invoked by the aspect through the closure
        static final void onClickImpl(ChoiceFragment.RetryClickListener listener, View view, JoinPoint joinPoint) {
            // Restarts the loading chain, then hides the error view; a later failure shows it
            // again through showError.
            listener.fragment.initData();
            listener.fragment.errorView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            try {
                // The join point records this listener as both this and target, with the clicked
                // view as its argument. The same three values are packed into the closure state
                // that RetryClickClosure.run unpacks by position.
                JoinPoint joinPointMakeJP = Factory.makeJP(onClickStaticPart, this, this, view);
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                Object[] args = {this, view, joinPointMakeJP};
                singleClickAspect.aroundClick(new ChoiceFragment.RetryClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable undeclared$) {
                // rethrow$ never returns; its return type only lets this line be written as a
                // throw.
                throw rethrow$(undeclared$);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            // The unchecked cast to T lets a checked throwable leave onClick, which declares none.
            throw (T) thrown;
        }
    }

    /**
     * Closure given to the aspect; run ignores its argument and uses the listener, view and join
     * point held in state, in that order.
     */
    public static class RetryClickClosure extends AroundClosure {
        public RetryClickClosure(Object[] args) { super(args); }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment.RetryClickListener.onClickImpl((com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment.RetryClickListener)state[0], (View)state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

/*
 * Shows one paged list of commodities, either those of a tab id or the results of a keyword
 * search, in a RecyclerView with load-more and pull-to-refresh. initData picks the request by
 * whether tabId has a value and hands the result to showCommodities. showCommodities builds the
 * adapter on the first page and passes later pages to the wrapper. Load-more raises page and calls
 * initData again, while refresh resets page and the list so the next response rebuilds the
 * adapter. Each row opens its commodity's goodsUrl in BaseWebViewActivity, with the click passed
 * through SingleClickAspect.
 */
package com.ralnolio.familyhealth.ui.shop.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BaseListBean;
import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.LoadMoreAdapterWrapper;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class CommodityPageFragment extends BaseFragment {

    /**
     * Both values go to the fields and to the argument Bundle; initData reads them back from the
     * Bundle, which survives recreation of the fragment by the framework.
     */
    public static CommodityPageFragment newInstance(String tabId, String keyword) {
        CommodityPageFragment basePageFragment = new CommodityPageFragment();
        basePageFragment.tabId = tabId;
        basePageFragment.keyword = keyword;
        Bundle args = new Bundle();
        args.putString("tabId", tabId);
        args.putString("keyword", keyword);
        basePageFragment.setArguments(args);
        return basePageFragment;
    }

    private String tabId;
    private String keyword;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Null means nothing is shown yet; the first response's dataList becomes this list and also
     * the adapter's backing list.
     */
    private List<CommodityBean> commodities;
    private View errorView;
    private LoadMoreAdapterWrapper adapterWrapper;

    /**
     * Pages start at 1; refresh sets page back to 1 and load-more increments it.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_commodity_page;
    }

    @Override
    protected void initData() {
        // Arguments are read over the fields, so a fragment recreated without newInstance still
        // knows its tab or keyword.
        Bundle args = getArguments();
        if (args != null) {
            tabId = args.getString("tabId");
            keyword = args.getString("keyword");
        }
        // A tab id takes precedence over the keyword. It must be numeric text, as new Integer
        // throws NumberFormatException otherwise.
        if (ValidateUtil.hasValue((Object) tabId)) {
            InterfaceAPI.getInstance().getCommodityList(new Integer(tabId), page, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    showCommodities(result.getData(new TypeToken<BaseListBean<CommodityBean>>() {
                    }));
                }

                @Override
                public void onReqFailed(JsonResponse response, String errorMsg) {
                    showError();
                }
            });
        } else {
            InterfaceAPI.getInstance().searchCommodityList(keyword, page, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    showCommodities(result.getData(new TypeToken<BaseListBean<CommodityBean>>() {
                    }));
                }

                @Override
                public void onReqFailed(JsonResponse response, String errorMsg) {
                    showError();
                }
            });
        }

    }

    private void showCommodities(BaseListBean<CommodityBean> bean) {
        swipeRefreshLayout.setRefreshing(false);
        errorView.setVisibility(View.GONE);
        // First page after creation or refresh: it must be non-empty, else the callback throws,
        // and it becomes the list the new adapter and wrapper show.
        if (commodities == null) {
            if (ValidateUtil.isEmpty(bean.dataList)) {
                throw new NullPointerException();
            }
            commodities = bean.dataList;
            adapterWrapper = new LoadMoreAdapterWrapper(new CommodityAdapter(commodities), new LoadMoreAdapterWrapper.RequestToLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Load-more re-enters initData with the next page, reusing the same tab or
                    // keyword from the arguments.
                    page++;
                    initData();
                }
            });
            recyclerView.setAdapter(adapterWrapper);
        } else {
            // Later pages go to the wrapper together with the list the CommodityAdapter reads.
            adapterWrapper.appendData(commodities, bean.dataList);
        }
    }

    private void showError() {
        swipeRefreshLayout.setRefreshing(false);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.v_swiperefresh);
        recyclerView = view.findViewById(R.id.v_recyclerview);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both makes the next response take the first-page path in
                // showCommodities and build a new adapter.
                page = 1;
                commodities = null;
                initData();
            }
        });
        errorView = view.findViewById(R.id.error_replay);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Reads the list given at construction directly, without copying, and uses CommodityHoler for
     * every row.
     */
    static class CommodityAdapter extends RecyclerView.Adapter {

        private List<CommodityBean> commodities;

        public CommodityAdapter(List<CommodityBean> commodities) {
            this.commodities = commodities;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed on so CommodityHoler can inflate the row against it.
            return new CommodityHoler(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CommodityHoler) holder).bind(commodities.get(position));
        }

        @Override
        public int getItemCount() {
            return commodities.size();
        }
    }

    static class CommodityHoler extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView priceView;

        public CommodityHoler(View itemView) {
            // Inflates item_commodity with attach set to false, so the parent only supplies layout
            // params; the argument must be a ViewGroup for the cast to hold.
            super(LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_commodity, (ViewGroup) itemView, false));
            imageView = this.itemView.findViewById(R.id.v_image);
            titleView = this.itemView.findViewById(R.id.v_title);
            subtitleView = this.itemView.findViewById(R.id.v_title2);
            priceView = this.itemView.findViewById(R.id.v_price);
        }

        public void bind(final CommodityBean bean) {
            ImageUtils.loadRoundImage(imageView, bean.imgUrl, 6);
            titleView.setText(bean.goodsName);
            // A new listener per bind captures the current bean, so a recycled row opens the item
            // it now shows.
            itemView.setOnClickListener(new CommodityPageFragment.CommodityClickListener(this, bean));
            String exgCnt;
            // The exchange count is shortened by size band. Below 10,000 it shows as is. Below
            // 1,000,000 it is divided by 10,000 and labelled 万. Below 10,000,000 it is divided by
            // 100 * 10000 = 1,000,000 (百万). Below 100,000,000 it is divided by 1000 * 10000 =
            // 10,000,000 (千万). Otherwise it is divided by 100,000,000 (亿).
            if (bean.exgCnt < 10000) {
                exgCnt = bean.exgCnt + "";
            } else if (bean.exgCnt < 1000000) {
                exgCnt = (bean.exgCnt / 10000) + "万";
            } else if (bean.exgCnt < 10000000) {
                exgCnt = (bean.exgCnt / (100 * 10000)) + "百万";
            } else if (bean.exgCnt < 100000000) {
                exgCnt = (bean.exgCnt / (1000 * 10000)) + "千万";
            } else {
                exgCnt = (bean.exgCnt / (10000 * 10000)) + "亿";
            }
            subtitleView.setText("市场价:￥" + AppUtils.formatPrice(bean.price) + " | " + exgCnt + "人兑换");
            // A zero cash price shows only the points cost; otherwise the price and points are
            // joined with a plus sign.
            if (bean.exgPrice == 0) {
                priceView.setText(bean.exgIntegral + "壹豆");
            } else {
                priceView.setText("￥" + AppUtils.formatPrice(bean.exgPrice) + "+" + bean.exgIntegral + "壹豆");
            }
        }
    }

    /**
     * Row click listener holding the holder and bean; onClick hands the click to
     * SingleClickAspect, which reaches onClickImpl through CommodityClickClosure.
     */
    static class CommodityClickListener implements View.OnClickListener {
        /**
         * Set once by the static initializer and reused for every join point this listener
         * creates.
         */
        private static JoinPoint.StaticPart onClickStaticPart = null;
        final CommodityPageFragment.CommodityHoler holder;
        final CommodityBean bean;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("CommodityPageFragment.java", CommodityPageFragment.CommodityClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.shop.fragment.CommodityPageFragment$CommodityClickListener", "android.view.View", "v", "", "void"), 223);
        }

        CommodityClickListener(CommodityPageFragment.CommodityHoler commodityHoler, CommodityBean commodityBean) {
            this.holder = commodityHoler;
            this.bean = commodityBean;
        }

        // Original click body, invoked by the aspect through the closure
        static final void onClickImpl(CommodityPageFragment.CommodityClickListener listener, View view, JoinPoint joinPoint) {
            // Starts the web view with the clicked view's context, the bean's goodsUrl and an
            // empty string as the last argument.
            BaseWebViewActivity.start(view.getContext(), listener.bean.goodsUrl, "");
        }

        @Override
        public void onClick(View view) {
            try {
                // The listener, clicked view and join point are packed in that order;
                // CommodityClickClosure.run reads them back by position.
                JoinPoint joinPointMakeJP = Factory.makeJP(onClickStaticPart, this, this, view);
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                Object[] args = {this, view, joinPointMakeJP};
                singleClickAspect.aroundClick(new CommodityPageFragment.CommodityClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable undeclared$) {
                // rethrow$ never returns normally; its RuntimeException return type lets the call
                // be written as a throw.
                throw rethrow$(undeclared$);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            // The unchecked cast lets checked throwables pass out of onClick unchanged.
            throw (T) thrown;
        }
    }

    /**
     * run ignores its argument array and uses the state captured at construction.
     */
    public static class CommodityClickClosure extends AroundClosure {
        public CommodityClickClosure(Object[] args) { super(args); }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            com.ralnolio.familyhealth.ui.shop.fragment.CommodityPageFragment.CommodityClickListener.onClickImpl((com.ralnolio.familyhealth.ui.shop.fragment.CommodityPageFragment.CommodityClickListener)state[0], (View)state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

/*
 * The app's home tab: a pull-to-refresh page that builds banner, recommendation, entrance, scheme
 * and device sections from one combined request. loadData shows loading, then calls both
 * refreshUserData and loadHomeData. When logged in, refreshUserData first refreshes user data on
 * the server and then calls loadHomeData, whether that step succeeds or fails. The success
 * callback of loadHomeData sends each ResponseModel, matched by its request URL, to a render
 * method, and each render method hides its own section when its part failed. A failure of the
 * whole request hides the content and shows a network error view with a reload button. EventBus
 * events for user info, login, device binding and page updates all call loadData; the fragment
 * registers in initView and unregisters in onDestroy.
 */
package com.ralnolio.familyhealth.ui.home.fragment;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.HomeBannerBean;
import com.ralnolio.familyhealth.mode.HomeDeviceDataBean;
import com.ralnolio.familyhealth.mode.HomeEntranceBean;
import com.ralnolio.familyhealth.mode.HomeSchemeBean;
import com.ralnolio.familyhealth.mode.RecommendBean;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.mode.event.UpdateHomePageView;
import com.ralnolio.familyhealth.mode.event.UpdateUserInfoEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.combine.CombineReqCallback;
import com.ralnolio.familyhealth.net.combine.ResponseModel;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseNetworkFragment;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendAdapter;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendBannerAdapter;
import com.ralnolio.familyhealth.utils.JumpUtils;
import com.ralnolio.familyhealth.widget.BannerLayout;
import com.ralnolio.familyhealth.widget.BannerLayout2;
import com.ralnolio.familyhealth.widget.HomeDeviceView;
import com.ralnolio.familyhealth.widget.HomeEntranceView;
import com.ralnolio.familyhealth.widget.HomeSchemeView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseNetworkFragment implements View.OnClickListener {
    private ViewGroup contentGroup;

    private ViewGroup bannerGroup;
    private BannerLayout2 bannerLayout;

    private HomeEntranceView entranceView;
    private HomeSchemeView schemeView;
    private HomeDeviceView deviceView;

    private SmartRefreshLayout refreshLayout;

    private NestedScrollView scrollView;
    private ViewGroup recommendGroup;
    private ViewGroup recommendContainer;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        // Subscribing after the views start binding and undoing it in onDestroy keeps event
        // handlers from touching views that are not there.
        EventBus.getDefault().register(this);
        contentGroup = view.findViewById(R.id.vgContent);
        bannerLayout = view.findViewById(R.id.banner);
        bannerGroup = view.findViewById(R.id.vgBanner);
        entranceView = view.findViewById(R.id.vgEntranceView);
        schemeView = view.findViewById(R.id.vgSchemeView);
        deviceView = view.findViewById(R.id.vgDeviceView);
        refreshLayout = view.findViewById(R.id.refreshView);
        recommendGroup = view.findViewById(R.id.vgContentRecommend);
        recommendContainer = view.findViewById(R.id.flContentRecommend);
        scrollView = view.findViewById(R.id.scrollView);

        // This one-argument overload only fills in the error text and the reload button. The
        // no-argument call in the failure path is what brings the error view up.
        showNetworkError(view);
        setupRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void showNetworkError(View view) {
        TextView noDataTextView = view.findViewById(R.id.tvNodataContent);
        noDataTextView.setText(getString(R.string.network_error));
        TextView btnNodata = view.findViewById(R.id.btnNodata);
        btnNodata.setVisibility(View.VISIBLE);
        btnNodata.setText(getString(R.string.reload));
        btnNodata.setOnClickListener(new View.OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                // Reload re-runs initData.
                initData();
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull passes flag 3 to the server refresh, where loadData passes 1. Any playing
                // video is released before the content reloads.
                refreshUserData(3);
                GSYVideoManager.releaseAllVideos();
            }
        });
    }

    @Override
    protected void initListener() {
    }

    /**
     * loadHomeData runs here and again from refreshUserData, either when its request answers or at
     * once when logged out. A load therefore normally issues the home request twice, so every render must
     * tolerate being applied twice.
     */
    @Override
    public void loadData() {
        showLoading();
        refreshUserData(1);
        loadHomeData();
    }

    public void loadHomeData() {
        InterfaceAPI.getInstance().getHomeData(new CombineReqCallback() {
            @Override
            public void onReqSuccess(List<ResponseModel> responseModelList) {
                // Responses whose URL matches none of the five home URLs are skipped. After the
                // loop the refresh ends and the content is shown even if some sections hid
                // themselves.
                dismissLoading();
                for (ResponseModel responseModel : responseModelList) {
                    if (InterfaceAPI.HOME_BANNER_URL.equals(responseModel.getRequestUrl())) {
                        renderBanner(responseModel);
                    } else if (InterfaceAPI.HOME_RECOMMEND_URL.equals(responseModel.getRequestUrl())) {
                        renderRecommend(responseModel);
                    } else if (InterfaceAPI.HOME_ENTRANCE_URL.equals(responseModel.getRequestUrl())) {
                        renderEntrance(responseModel);
                    } else if (InterfaceAPI.HOME_SCHEME_URL.equals(responseModel.getRequestUrl())) {
                        renderScheme(responseModel);
                    } else if (InterfaceAPI.HOME_DEVICE_URL.equals(responseModel.getRequestUrl())) {
                        renderDevice(responseModel);
                    }
                }
                refreshLayout.finishRefresh();
                contentGroup.setVisibility(View.VISIBLE);
                hideNoDataLayout();
            }

            @Override
            public void onReqFailed(List<ResponseModel> responseModelList) {
                // A whole-request failure hides all content at once, unlike the per-section
                // failures that hide one view each.
                dismissLoading();
                refreshLayout.finishRefresh();
                contentGroup.setVisibility(View.GONE);
                showNetworkError();
            }
        });
    }

    /**
     * A new adapter is built on every render, so a second application replaces the banners rather
     * than adding to them.
     */
    private void renderBanner(final ResponseModel responseModel) {
        if (!responseModel.isSuccess()) {
            bannerGroup.setVisibility(View.GONE);
            return;
        }

        bannerGroup.setVisibility(View.VISIBLE);
        JsonResponse jsonResponse = responseModel.getJsonResponse();
        final List<HomeBannerBean> banners = jsonResponse.getData(new TypeToken<List<HomeBannerBean>>() {
        });
        RecommendBannerAdapter recommendBannerAdapter = new RecommendBannerAdapter(getContext(), banners);
        recommendBannerAdapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same list that was given to the adapter.
                HomeBannerBean homeBannerBean = banners.get(position);
                JumpUtils.jump(getContext(), homeBannerBean.getTitle(), homeBannerBean.getAdUrl(), homeBannerBean.getJumpType());

            }
        });
        bannerLayout.setAdapter(recommendBannerAdapter);
        bannerLayout.setAutoPlaying(true);

        // The group was made visible above, but it is hidden again when the list is empty. An
        // empty banner list therefore ends hidden.
        if (banners.isEmpty()) {
            bannerGroup.setVisibility(View.GONE);
        } else {
            bannerGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one recommendation is shown. typeCont 1 uses an article holder and 2 a video holder,
     * and any other value hides the group.
     */
    private void renderRecommend(final ResponseModel responseModel) {
        if (!responseModel.isSuccess()) {
            recommendGroup.setVisibility(View.GONE);
            return;
        }


        JsonResponse jsonResponse = responseModel.getJsonResponse();
        final RecommendBean artGtp = jsonResponse.getData(new TypeToken<RecommendBean>() {
        });

        // Clearing the container first means a repeated render does not stack a second item.
        recommendContainer.removeAllViews();
        if (artGtp.typeCont == 1) {
            recommendGroup.setVisibility(View.VISIBLE);
            RecommendAdapter.RecommendArticleHolder holder = new RecommendAdapter.RecommendArticleHolder(recommendContainer);
            recommendContainer.addView(holder.itemView);
            holder.bind(artGtp);
            // The divider is hidden because the item stands alone and not in a list.
            holder.getDivider().setVisibility(View.GONE);
        } else if (artGtp.typeCont == 2) {
            recommendGroup.setVisibility(View.VISIBLE);
            RecommendAdapter.RecommendVideoHolder holder = new RecommendAdapter.RecommendVideoHolder(recommendContainer);
            recommendContainer.addView(holder.itemView);
            holder.bind(artGtp);
            holder.getDivider().setVisibility(View.GONE);
        } else {
            recommendGroup.setVisibility(View.GONE);
        }
    }

    /**
     * On failure the view is hidden. On success this method only calls setData and does not itself
     * set the view visible again.
     */
    private void renderEntrance(final ResponseModel responseModel) {
        if (!responseModel.isSuccess()) {
            entranceView.setVisibility(View.GONE);
            return;
        }

        JsonResponse jsonResponse = responseModel.getJsonResponse();
        final HomeEntranceBean entranceBean = jsonResponse.getData(new TypeToken<HomeEntranceBean>() {
        });

        entranceView.setData(entranceBean);
    }

    /**
     * Same pattern as the entrance section: hide on failure, otherwise pass the parsed bean to
     * setData.
     */
    private void renderScheme(final ResponseModel responseModel) {
        if (!responseModel.isSuccess()) {
            schemeView.setVisibility(View.GONE);
            return;
        }

        JsonResponse jsonResponse = responseModel.getJsonResponse();
        final HomeSchemeBean schemeBean = jsonResponse.getData(new TypeToken<HomeSchemeBean>() {
        });

        schemeView.setData(schemeBean);
    }

    /**
     * Same pattern for the device section.
     */
    private void renderDevice(final ResponseModel responseModel) {
        if (!responseModel.isSuccess()) {
            deviceView.setVisibility(View.GONE);
            return;
        }

        JsonResponse jsonResponse = responseModel.getJsonResponse();
        final HomeDeviceDataBean deviceData = jsonResponse.getData(new TypeToken<HomeDeviceDataBean>() {
        });

        deviceView.setData(deviceData);
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Logged out, it skips the server refresh and loads the home data at once.
     */
    public void refreshUserData(int flag) {
        if (!isLogin()) {
            loadHomeData();
            return;
        }

        InterfaceAPI.getInstance().refreshUserData(flag, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                loadHomeData();
            }

            // On failure the home data is still loaded, so the refresh finishes either way.
            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                loadHomeData();
            }
        });
    }

    @Subscribe
    public void onUpdateUserInfo(UpdateUserInfoEvent event) {
        loadData();
    }

    /**
     * The scroll is applied first, and autoRefresh is posted to run on a later pass of the UI
     * thread's queue, after the scroll has taken effect.
     */
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });
    }

    @Subscribe
    public void onLoginStatusChange(LoginEvent event) {
        // 退出登录
        if (!event.isLogin) {
            // The scheme section is hidden on logout before the reload starts.
            schemeView.setVisibility(View.GONE);
        }

        loadData();
    }

    @Subscribe
    public void onDeviceChange(DeviceBindEvent event) {
        loadData();
    }

    @Subscribe
    public void onNeedRefresh(UpdateHomePageView event) {
        loadData();
    }
}

/*
 * Shows one family member's data for one device at a time. loadData fetches the family and its
 * members and builds one member tab per member from its remark. showDevicePage then swaps the
 * content fragment for the chosen member and device tab. memberIndex and deviceTab are shared
 * state: the tab listeners write them and showDevicePage reads them, and the member index is kept
 * across reloads while it is still in range. The shown page is kept as a HomeDevicePresenter so
 * pull-to-refresh can ask it to reload by user id, except when it shows sample data.
 */
package com.ralnolio.familyhealth.ui.home;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FamilyUserBean;
import com.ralnolio.familyhealth.mode.event.UpdateHomePageView;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.home.fragment.HomeBloodFragment;
import com.ralnolio.familyhealth.ui.home.fragment.HomeBraceletFragment;
import com.ralnolio.familyhealth.ui.home.fragment.HomeMedicalKitFragment;
import com.ralnolio.familyhealth.widget.DeviceTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 家庭页：上方选择家庭成员，下方按设备（手环、血压计、小熊药箱）显示该成员的数据；成员没有手环或药箱时显示示例数据
 */
public class HomeDeviceActivity extends BaseActivity {
    /**
     * Tab positions. They follow the order of the addTab calls in initViews, so the position a
     * device tab listener reports can be stored straight into deviceTab.
     */
    private static final int TAB_BRACELET = 0;
    private static final int TAB_BLOOD = 1;
    private static final int TAB_MEDICAL_KIT = 2;

    private DeviceTabLayout memberTabs;
    private DeviceTabLayout deviceTabs;
    private SwipeRefreshLayout refreshLayout;
    private View loadFailedLayout;
    private TextView loadFailedText;
    private Button reloadButton;

    private FamilyUserBean familyUser;
    /**
     * Never null, because loadData swaps in an empty list when the response or its list is
     * missing.
     */
    private List<FamilyUserBean.DataListBean> members = new ArrayList<>();
    /**
     * Index into members. loadData resets it to 0 when a reload returns fewer members, and it can
     * still point past an empty list, in which case currentMember returns null.
     */
    private int memberIndex;
    private int deviceTab = TAB_BRACELET;
    private HomeDevicePresenter currentPage;
    /** 当前页显示的是示例数据 */
    private boolean currentPageFake;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_device;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.home_device_title), getString(R.string.family_display_manage), true);
        memberTabs = findViewById(R.id.memberTabs);
        deviceTabs = findViewById(R.id.deviceTabs);
        refreshLayout = findViewById(R.id.refreshLayout);
        loadFailedLayout = findViewById(R.id.ll_list_nodata);
        loadFailedText = findViewById(R.id.tvNodataContent);
        reloadButton = findViewById(R.id.btnNodata);
        deviceTabs.addTab(getString(R.string.device_tab_bracelet));
        deviceTabs.addTab(getString(R.string.device_tab_blood));
        deviceTabs.addTab(getString(R.string.device_tab_medical_kit));
    }

    @Override
    protected void initListeners() {
        memberTabs.setOnTabSelectListener(new DeviceTabLayout.onTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                memberIndex = position;
                showDevicePage();
            }
        });
        deviceTabs.setOnTabSelectListener(new DeviceTabLayout.onTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                deviceTab = position;
                showDevicePage();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until finishRefresh runs, so with no page or no member it
                // is closed here at once.
                FamilyUserBean.DataListBean member = currentMember();
                // 示例数据不需要刷新
                if (currentPage == null || member == null || currentPageFake) {
                    finishRefresh();
                } else {
                    currentPage.refreshData(member.getUserId());
                }
            }
        });
        // 管理首页展示的家人及顺序
        rightContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(FamilyDisplaySetActivity.class, null);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        // Hidden before the request so that a retry from reloadButton clears the error panel while
        // loading.
        loadFailedLayout.setVisibility(View.GONE);
        InterfaceAPI.getInstance().getFamilyDevices(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                familyUser = result.getData(new TypeToken<FamilyUserBean>() {
                });
                // A null response and a null list both become an empty list, which leaves no
                // member tabs and no data page.
                members = familyUser == null || familyUser.getDataList() == null
                        ? new ArrayList<FamilyUserBean.DataListBean>() : familyUser.getDataList();
                memberTabs.removeAllTabs();
                for (FamilyUserBean.DataListBean member : members) {
                    memberTabs.addTab(member.getRemark());
                }
                // Keeps the selected member across reloads. For example, with index 2 selected and
                // a reload returning two members, the selection falls back to the first member.
                if (memberIndex >= members.size()) {
                    memberIndex = 0;
                }
                memberTabs.setSelect(memberIndex);
                memberTabs.setCurrentPosition(memberIndex);
                showDevicePage();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                hideLoading();
                showLoadFailed();
            }
        });
    }

    /**
     * 展示的家人有变化（展示设置、家庭圈）时重新加载
     */
    @Subscribe
    public void onUpdateHomePage(UpdateHomePageView event) {
        loadData();
    }

    private FamilyUserBean.DataListBean currentMember() {
        return memberIndex < members.size() ? members.get(memberIndex) : null;
    }

    /**
     * 显示当前成员、当前设备的数据页
     */
    private void showDevicePage() {
        FamilyUserBean.DataListBean member = currentMember();
        // With no member, any page already shown is removed so that an earlier member's data is
        // not left on screen.
        if (member == null) {
            currentPage = null;
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.vgDeviceContent);
            if (shown != null) {
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, as can happen when a network callback arrives late. The cost is
                // that this change may be lost on restore.
                getSupportFragmentManager().beginTransaction()
                        .remove(shown)
                        .commitAllowingStateLoss();
            }
            return;
        }
        loadFailedLayout.setVisibility(View.GONE);
        Fragment fragment;
        // The blood page never shows sample data. The kit page shows it when the member has no
        // little bear id, and the bracelet page when no bracelet is bound. Any unknown tab
        // position falls through to the bracelet page.
        switch (deviceTab) {
            case TAB_BLOOD:
                fragment = HomeBloodFragment.newInstance(familyUser, member, this);
                currentPageFake = false;
                break;
            case TAB_MEDICAL_KIT:
                fragment = HomeMedicalKitFragment.newInstance(familyUser, member, this);
                currentPageFake = TextUtils.isEmpty(member.getLittleBearId());
                break;
            case TAB_BRACELET:
            default:
                fragment = HomeBraceletFragment.newInstance(familyUser, member, this);
                currentPageFake = !member.isBindBracelet();
                break;
        }
        // Every page fragment must implement HomeDevicePresenter, or this cast throws
        // ClassCastException.
        currentPage = (HomeDevicePresenter) fragment;
        // Called before the transaction below, because setFakeUser must be set before the page is
        // created.
        if (currentPageFake) {
            currentPage.setFakeUser(member);
        }
        // Keeps the device tab highlight in step with deviceTab when the page is shown after a
        // member change or a reload.
        deviceTabs.setSelect(deviceTab);
        deviceTabs.setCurrentPosition(deviceTab);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.vgDeviceContent, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 数据页加载结束，收起下拉刷新
     */
    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 加载失败：显示网络异常和重新加载
     */
    public void showLoadFailed() {
        // Also closes the pull-to-refresh spinner, so a failure during a refresh does not leave it
        // spinning.
        finishRefresh();
        loadFailedText.setText(R.string.network_error);
        reloadButton.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.VISIBLE);
    }
}

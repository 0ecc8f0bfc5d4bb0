/*
 * Loads the commodity tabs once and shows one CommodityPageFragment per tab in a ViewPager, with
 * the TabLayout linked to it. The request callbacks use the views found in initView, so those must
 * be bound before a response arrives. On failure only the error view is shown; nothing here hides
 * it again or retries.
 */
package com.ralnolio.familyhealth.ui.shop.fragment;

import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.TabBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.utils.ValidateUtil;

import java.util.List;

public class CommodityFragment extends BaseFragment {
    public static CommodityFragment newInstance() {
        return new CommodityFragment();
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View errorView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_commodity;
    }

    @Override
    protected void initData() {

        // Each page gets its tab id as text and a null keyword, so CommodityPageFragment takes its
        // tab-listing path rather than search.
        InterfaceAPI.getInstance().getCommodityTabs(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                final List<TabBean> tabs = result.getData(new TypeToken<List<TabBean>>() {
                });
                // An empty or missing tab list throws from the callback instead of setting an
                // adapter.
                if (ValidateUtil.isEmpty(tabs)) {
                    throw new NullPointerException();
                }
                // Pages live in the child fragment manager and may be destroyed and recreated;
                // getItem builds a fresh page from the captured tabs list each time.
                viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                    @Override
                    public int getCount() {
                        return tabs.size();
                    }

                    @Override
                    public Fragment getItem(int i) {
                        return CommodityPageFragment.newInstance(String.valueOf(tabs.get(i).id), null);
                    }

                    @Nullable
                    @Override
                    public CharSequence getPageTitle(int i) {
                        // Tab names become the titles TabLayout shows after setupWithViewPager.
                        return tabs.get(i).name;
                    }
                });
                tabLayout.setupWithViewPager(viewPager);
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initView(View view) {
        viewPager = view.findViewById(R.id.v_viewpager);
        tabLayout = view.findViewById(R.id.v_tablayout);
        errorView = view.findViewById(R.id.error_replay);
    }

    @Override
    protected void initListener() {

    }
}

/*
 * Hosts a set of fragments in a ViewPager with a SlidingTabLayout, and the subclass supplies the
 * fragment and title arrays. initViews reads the starting tab from the intent's flag extra and
 * installs the pager adapter. It then calls setupTabs at once, unless isTabsDeferred returns true,
 * in which case the subclass calls setupTabs itself when it is ready. The default adapter reads
 * the fragments and titles fields, which stay empty arrays until setupTabs fills them. Tab taps
 * move the pager, and page selections are forwarded to onPageSelected2.
 */
package com.ralnolio.familyhealth.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralnolio.familyhealth.R;

public abstract class BaseViewPagerActivity extends BaseActivity {

    /**
     * Key of an int extra that chooses the tab to open on; when the extra is absent, tab 0 is
     * used.
     */
    public static final String EXTRA_FLAG = "flag";

    protected SlidingTabLayout tabLayout;
    protected ViewPager viewPager;
    private ViewGroup noDataLayout;

    private int tabIndex;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Both arrays start empty, so the default adapter reports zero pages while tab setup is
     * deferred.
     */
    private String[] titles = {};
    private Fragment[] fragments = {};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_viewpager_default;
    }

    protected abstract String[] getTitles();

    protected abstract Fragment[] getFragments();

    /**
     * Return true when the fragments or titles depend on data not yet loaded; setupTabs then has
     * to be called later by the subclass.
     */
    protected boolean isTabsDeferred() {
        return false;
    }

    /**
     * A subclass may return its own adapter; setupTabs still calls notifyDataSetChanged on
     * whichever adapter is returned.
     */
    protected FragmentPagerAdapter createPagerAdapter() {
        return new DefaultFragmentPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected void initViews() {
        Intent msgIntent = getIntent();
        if (msgIntent != null) {
            Bundle data = msgIntent.getExtras();
            if (data != null) {
                tabIndex = data.getInt(EXTRA_FLAG, 0);
            }
        }

        noDataLayout = findViewById(R.id.ll_list_nodata);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // 构造适配器
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        if (!isTabsDeferred())
            setupTabs();
    }

    protected void showNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
    }

    protected void hideNoData() {
        noDataLayout.setVisibility(View.GONE);
    }

    protected void setupTabs() {
        // The fragments array is replaced before notifyDataSetChanged so the adapter reports the
        // new count; setCurrentItem then opens the intent's tab, e.g. flag 2 opens the third page.
        fragments = getFragments();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(tabIndex);

        titles = getTitles();
        // Titles are passed to the tab layout directly, so the titles array should match fragments
        // in length and order.
        tabLayout.setViewPager(viewPager, titles);
        tabLayout.setCurrentTab(tabIndex);
    }

    @Override
    protected void initListeners() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection is forwarded; scroll progress and scroll state changes are
                // ignored.
                BaseViewPagerActivity.this.onPageSelected2(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // =============================================================================================
    //实现
    // =============================================================================================
    protected void onPageSelected2(int position) {
    }

    protected SlidingTabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    protected void initData() {
    }

    private class DefaultFragmentPagerAdapter extends FragmentPagerAdapter {

        public DefaultFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions index directly into the arrays filled by setupTabs.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}

/*
 * Hosts the shop-order list and the consultation-order list as two pager tabs, and starts each
 * list's loading from page selection rather than at creation. The two fragment instances are built
 * with the activity and then reused: they go to the pager, the shop one also handles the toolbar's
 * right button, and the red-dot handler reads both. They must not be recreated. After a list
 * loads, a RefreshOrderTabRedDotEvent makes the activity rescan the items of both lists and set
 * each tab's dot.
 */
package com.ralnolio.familyhealth.ui.order;

import android.support.v4.app.Fragment;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.ConsultantOrderListBean;
import com.ralnolio.familyhealth.mode.OrderList;
import com.ralnolio.familyhealth.mode.event.RefreshOrderTabRedDotEvent;
import com.ralnolio.familyhealth.ui.base.BaseViewPagerActivity;
import com.ralnolio.familyhealth.ui.order.fragment.ConsultantOrderListFragment;
import com.ralnolio.familyhealth.ui.order.fragment.ShopOrderListFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订单：商城订单、服务订单两个标签页，标签页第一次显示时加载；标题栏右侧进入退款/售后列表
 */
public class MyOrderListActivity extends BaseViewPagerActivity {

    private ShopOrderListFragment shopOrderListFragment = new ShopOrderListFragment();
    private ConsultantOrderListFragment consultantOrderListFragment = new ConsultantOrderListFragment();

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.my_order_list_title), getString(R.string.refund_apply), true);
        // 售后入口由商城订单页处理（ShopOrderListFragment.handleRightClick）
        rightContentView.setOnClickListener(shopOrderListFragment);
        // 页面布局完成、当前标签页的列表创建后再加载
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected2(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    protected String[] getTitles() {
        return new String[]{getString(R.string.shop_order), getString(R.string.consultant_order)};
    }

    @Override
    protected Fragment[] getFragments() {
        return new Fragment[]{shopOrderListFragment, consultantOrderListFragment};
    }

    @Override
    protected void onPageSelected2(int position) {
        // Position 0 is the shop tab and anything else is the consultation tab, matching the order
        // in getTitles and getFragments. The method runs on every selection of a tab, so the
        // fragment methods it calls are invoked repeatedly.
        if (position == 0) {
            shopOrderListFragment.loadDataOnce();
        } else {
            consultantOrderListFragment.lazyLoad();
        }
    }

    /**
     * 订单列表加载后：有待支付订单的标签显示红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRedDot(RefreshOrderTabRedDotEvent event) {
        // A list counts as having a pending payment if any item has status 0, and the |= keeps the
        // flag true once set. A list that holds no items yet leaves its flag false, which clears
        // that tab's dot.
        boolean shopWaitPay = false;
        for (OrderList.OrderInfo order : shopOrderListFragment.items) {
            shopWaitPay |= order.getStatus() == 0;
        }
        boolean consultantWaitPay = false;
        for (ConsultantOrderListBean.DataListBean order : consultantOrderListFragment.items) {
            consultantWaitPay |= order.getStatus() == 0;
        }
        showRedDot(0, shopWaitPay);
        showRedDot(1, consultantWaitPay);
    }

    /**
     * Dots are driven only by this scan, so hiding with hideMsg when the flag is false removes a
     * dot left from an earlier scan.
     */
    private void showRedDot(int position, boolean show) {
        if (show) {
            getTabLayout().showDot(position);
        } else {
            getTabLayout().hideMsg(position);
        }
    }
}

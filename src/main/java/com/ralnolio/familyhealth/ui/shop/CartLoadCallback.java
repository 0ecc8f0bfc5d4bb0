/*
 * Handles the cart-list response by rebuilding the cart screen's rows. On success it replaces the
 * activity's cart list, clears the goods layout, parses the payload into commodity beans and adds
 * one CartGoodsView per bean, each wired to the activity's shared selection listener. It then
 * recomputes the summary. Either outcome stops the pull-to-refresh spinner that refreshCart
 * started.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.view.View;

import com.ralnolio.familyhealth.mode.BaseListBean;
import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ValidateUtil;

import java.util.ArrayList;

class CartLoadCallback implements ReqCallBack<String> {
         final ShoppingCartActivity activity;
        CartLoadCallback(ShoppingCartActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onReqSuccess(JsonResponse result) {
            // Runs before parsing, so the spinner is already stopped if anything below throws.
            activity.refreshLayout.setRefreshing(false);
            // A new list replaces the old one, so rows from an earlier load are neither kept nor
            // counted twice; refreshSummary and DeleteCallback read this list.
            activity.cartGoods = new ArrayList<>();
            activity.goodsLayout.removeAllViews();
            // The TypeToken subclass carries the generic type BaseListBean<CommodityBean> to Gson
            // at runtime.
            BaseListBean<CommodityBean> data = result.getData(new CartLoadTypeToken(this));

            // An empty cart shows the empty view, and its button closes the screen. The summary is
            // recomputed for the empty list.
            if (ValidateUtil.isEmpty(data.dataList)) {
                activity.errorReplayView.setVisibility(View.VISIBLE);
                activity.errorButton.setOnClickListener(new EmptyCartRetryListener(this));
                activity.refreshSummary();
                return;
            }

            for (CommodityBean bean : data.dataList) {

                CartGoodsView goodsView = new CartGoodsView(activity, bean);
                // Every row reports selection changes through the same listener, which reruns
                // refreshSummary.
                goodsView.setOnSelectChange(activity.selectChangeListener);

                activity.cartGoods.add(goodsView);
                activity.goodsLayout.addView(goodsView);
            }

            activity.refreshSummary();

        }

        @Override
        public void onReqFailed(JsonResponse response, String errorMsg) {
            // A failed load leaves the rows and the list from the previous load as they were.
            activity.refreshLayout.setRefreshing(false);
        }
}

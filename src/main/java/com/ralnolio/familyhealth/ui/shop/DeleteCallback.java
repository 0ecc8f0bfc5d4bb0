/*
 * Completes a cart deletion. On success it hides the loader, posts a ReloadWebViewUrl event on the
 * default EventBus, and removes each selected row from both the layout and the activity's cart
 * list, showing the empty view once none remain. On failure it shows an error toast and hides the
 * loader, leaving the cart unchanged.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.view.View;

import com.ralnolio.familyhealth.mode.event.ReloadWebViewUrl;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class DeleteCallback implements ReqCallBack<String> {
        final ShoppingCartActivity activity;
        /**
         * Holds the CartGoodsView rows chosen when the request was sent; the raw type is why the
         * casts below are needed.
         */
        final List selected;
        DeleteCallback(ShoppingCartActivity activity, List selected) {
            this.activity = activity;
            this.selected = selected;
        }
        @Override
        public void onReqSuccess(JsonResponse result) {
            activity.hideLoading();
            EventBus.getDefault().post(new ReloadWebViewUrl());
            //移除goods
            for (int i = 0; i < selected.size(); i++) {
                activity.goodsLayout.removeView((View) selected.get(i));
                activity.cartGoods.remove(selected.get(i));
            }
            if (activity.cartGoods.size() == 0) {
                activity.errorReplayView.setVisibility(View.VISIBLE);
                activity.errorButton.setOnClickListener(new DeleteRetryListener(this));
            }
        }

        @Override
        public void onReqFailed(JsonResponse response, String errorMsg) {
            ToastUtils.showError("删除失败");
            activity.hideLoading();
        }
    }

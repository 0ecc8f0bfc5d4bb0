/*
 * Runs a payment for an activity. pay asks the server for payment parameters. When the method is
 * WeChat and the app is installed, it launches WeChat; otherwise it queries the server's paid flag
 * at once. After WeChat was launched, the ON_RESUME observer runs that query once the user
 * returns. notifyPayResult delivers at most one callback per pay and clears the pending state.
 * ON_DESTROY detaches the observer and nulls the activity and listener, and the later callbacks
 * check these before acting.
 */
package com.ralnolio.familyhealth.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.OrderWxPayInfo;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.pay.paymethod.WxPayUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 订单支付
 * 1. 向服务端发起支付，取得支付参数；
 * 2. 微信支付且装有微信时调起微信，回到页面（onResume）后查询结果；没有可调起的支付客户端时直接查询结果；
 * 3. 支付结果以服务端为准，通过 OnPayListener 回调。
 * 与页面生命周期绑定，页面销毁后不再回调。
 */
public class PayManager implements LifecycleObserver {
    // 微信支付
    public static final String PAY_WAY_WX = "WX_APP";
    // 支付宝支付
    public static final String PAY_WAY_ALIPAY = "ALIPAY_MOBILE";

    private Activity activity;
    private Lifecycle lifecycle;
    /**
     * Held from pay until notifyPayResult. A second pay before the first finishes replaces it, so
     * only the latest caller is answered.
     */
    private OnPayListener payListener;
    /**
     * 正在支付的订单编号
     */
    private String payingOrderNo;
    /**
     * 已调起支付客户端，回到页面时查询支付结果
     */
    private boolean waitingPayClient;

    public PayManager(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
        // Registers itself so resume and destroy events reach the annotated methods.
        lifecycle.addObserver(this);
    }

    public void pay(String payWay, String orderNo, OnPayListener listener) {
        pay(payWay, orderNo, false, listener);
    }

    /**
     * @param payWay  PAY_WAY_WX 或 PAY_WAY_ALIPAY
     * @param orderNo 订单编号，商城下单后为父订单编号
     * @param isMall  是否商城订单
     */
    public void pay(final String payWay, String orderNo, boolean isMall, OnPayListener listener) {
        // After destroy the activity is null, and pay returns without calling the listener.
        if (activity == null) {
            return;
        }
        payListener = listener;
        payingOrderNo = orderNo;
        InterfaceAPI.getInstance().getPayParams(payWay, orderNo, isMall, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                if (activity == null) {
                    return;
                }
                OrderWxPayInfo payInfo = result.getData(OrderWxPayInfo.class);
                // WeChat is launched only when all four conditions hold. Alipay, missing
                // parameters or no installed WeChat each fall through to an immediate query, which
                // reports failure unless the server already marks the order paid.
                if (PAY_WAY_WX.equals(payWay) && payInfo != null && payInfo.getPayParams() != null
                        && WXAPIFactory.createWXAPI(activity, payInfo.getPayParams().getAppId()).isWXAppInstalled()) {
                    waitingPayClient = true;
                    WxPayUtil.sendPay(activity, payInfo.getPayParams());
                } else {
                    queryPayResult();
                }
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                // A failed parameter request shows the server's message and reports failure.
                // Nothing was launched, so waitingPayClient stays false.
                ToastUtils.show(errorMsg);
                notifyPayResult(false);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onHostResume() {
        if (waitingPayClient) {
            // Cleared before querying so a later resume cannot send a duplicate query.
            waitingPayClient = false;
            queryPayResult();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onHostDestroy() {
        // Removes itself so the lifecycle stops holding this object.
        lifecycle.removeObserver(this);
        activity = null;
        payListener = null;
    }

    /**
     * 向服务端查询订单是否已支付
     */
    private void queryPayResult() {
        // Uses payingOrderNo as stored by pay, which stays set until notifyPayResult runs.
        InterfaceAPI.getInstance().queryPayResult(payingOrderNo, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                HashMap<String, Object> data = result.getData(new TypeToken<HashMap<String, Object>>() {
                });
                // Only a Boolean true under paid counts as paid; a missing key, a string value or
                // a null body is reported as failure.
                notifyPayResult(data != null && Boolean.TRUE.equals(data.get("paid")));
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                notifyPayResult(false);
            }
        });
    }

    private void notifyPayResult(boolean paid) {
        // The listener and order number are cleared before dispatch, so a repeated result is
        // ignored and a callback that starts a new pay keeps its own listener.
        OnPayListener listener = payListener;
        payListener = null;
        payingOrderNo = null;
        // After destroy no callback is made, although the pending state has already been cleared.
        if (listener == null || activity == null) {
            return;
        }
        if (paid) {
            listener.onPaySucceed();
        } else {
            listener.onPayFailed();
        }
    }

    public interface OnPayListener {
        /**
         * 支付成功
         */
        void onPaySucceed();

        /**
         * 支付失败或未支付
         */
        void onPayFailed();
    }
}

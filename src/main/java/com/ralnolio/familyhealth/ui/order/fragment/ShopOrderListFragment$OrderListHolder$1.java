package com.ralnolio.familyhealth.ui.order.fragment;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.OrderList;
import com.ralnolio.familyhealth.ui.order.LogisticsActivity;
import com.ralnolio.familyhealth.ui.order.OrderDetailsActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Shared click listener of one row. It reaches the row's data and its fragment through holder.
 */
class ShopOrderListFragment$OrderListHolder$1 implements View.OnClickListener {
    // Join point of onClick, used by the single-click aspect
    private static JoinPoint.StaticPart onClickStaticPart = null;
    final ShopOrderListFragment.OrderListHolder holder;

    static {
        initStaticParts();
    }

    /**
     * Builds the static join point that onClick reuses for every click.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("ShopOrderListFragment.java", ShopOrderListFragment$OrderListHolder$1.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.fragment.ShopOrderListFragment$OrderListHolder$1", "android.view.View", "view", "", "void"), 357);
    }

    ShopOrderListFragment$OrderListHolder$1(ShopOrderListFragment.OrderListHolder holder) {
        this.holder = holder;
    }

    /**
     * The click is handed to the single-click aspect. handleClick runs only if the aspect lets the
     * closure run.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, view, point};
            aspect.aroundClick(new ShopOrderListFragment$OrderListHolder$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Anything thrown inside the aspect, checked or not, propagates unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * Dispatches by view id. Ids not listed do nothing.
     */
    static final void handleClick(ShopOrderListFragment$OrderListHolder$1 listener, View view, JoinPoint point) {
        ShopOrderListFragment fragment = listener.holder.getFragment();
        Bundle bundle;
        Bundle bundle1;
        OrderList.OrderInfo order;
        switch (view.getId()) {
            // Cancel and delete both ask for confirmation first. The request is sent only from the
            // dialog's "yes".
            case R.id.btnCancelOrder:
                TipsDialog.create(fragment.getActivity(), fragment.getString(R.string.dialog_cancel_order), "", fragment.getString(R.string.enter), fragment.getString(R.string.cancel), new ShopOrderListFragment$OrderListHolder$1$1(listener)).show();
                return;
            case R.id.btnDelOrder:
                TipsDialog.create(fragment.getActivity(), fragment.getString(R.string.dialog_delete_order_title), fragment.getString(R.string.dialog_delete_order_content), fragment.getString(R.string.enter), fragment.getString(R.string.cancel), new ShopOrderListFragment$OrderListHolder$1$2(listener)).show();
                return;
            case R.id.btnLookLogistics:
                bundle = new Bundle();
                // Logistics and order details both receive the row's order id under "orderId".
                bundle.putInt("orderId", listener.holder.orderId);
                fragment.startPage(LogisticsActivity.class, bundle);
                return;
            case R.id.btnPay:
                // The order comes from the tag set in bindViewHolder, so it is the order currently
                // bound to the row.
                order = (OrderList.OrderInfo) view.getTag();
                listener.holder.showPayDialog(order);
                return;
            case R.id.btnRefund:
                listener.holder.showApplyRefundDialog(view);
                return;
            case R.id.btnRemind:
                ToastUtils.show(fragment.getString(R.string.order_remind_tips));
                return;
            case R.id.btnShoppingCart:
                listener.holder.addToCart(view);
                return;
            case R.id.llOrderDetails:
                bundle1 = new Bundle();
                bundle1.putInt("orderId", listener.holder.orderId);
                fragment.startPage(OrderDetailsActivity.class, bundle1);
                return;
            default:
                return;
        }
    }

    // Rethrows any throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

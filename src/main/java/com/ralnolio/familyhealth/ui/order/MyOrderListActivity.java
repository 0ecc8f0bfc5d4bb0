package com.ralnolio.familyhealth.ui.order;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.OrderList;
import com.ralnolio.familyhealth.mode.event.UpdateOrderListData;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订单：分页显示商城订单，下拉刷新、上拉加载，点击进入订单详情
 */
public class MyOrderListActivity extends BaseRecyclerActivity<OrderList.OrderInfo> {

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.my_order_list_title), "", true);
        noDataText.setText(getString(R.string.my_order_list_nodata));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_order_list;
    }

    @Override
    protected void loadData() {
        loadData(pageIndex);
    }

    @Override
    public void loadData(int page) {
        InterfaceAPI.getInstance().getShopOrderList(page, pageSize, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                OrderList orderList = result.getData(OrderList.class);
                showData(orderList.getDataList());
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                ToastUtils.show(errorMsg);
                // 停止刷新并显示缺省页
                hideKeyboard();
            }
        });
    }

    /**
     * 支付、取消、删除订单后刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateList(UpdateOrderListData event) {
        pageIndex = 1;
        loadData(pageIndex);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new OrderHolder(itemView);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OrderHolder holder = (OrderHolder) viewHolder;
        OrderList.OrderInfo order = items.get(position);
        holder.orderNoText.setText(getString(R.string.my_order_list_no, order.getOrderNo()));
        holder.statusText.setText(getStatusText(order.getStatus()));

        int goodsNum = order.getBuyNum();
        if (order.getOrderDetails() != null && !order.getOrderDetails().isEmpty()) {
            OrderList.OrderListDetails first = order.getOrderDetails().get(0);
            ImageUtils.loadImage(this, holder.goodsImage, first.getImgUrl());
            holder.goodsNameText.setText(first.getGoodsName());
            goodsNum = 0;
            for (OrderList.OrderListDetails details : order.getOrderDetails()) {
                goodsNum += details.getNum();
            }
        } else {
            ImageUtils.loadImage(this, holder.goodsImage, order.getImgUrl());
            holder.goodsNameText.setText(order.getGoodsDesc());
        }
        holder.goodsNumText.setText(getString(R.string.my_order_list_goods_num, goodsNum));
        holder.totalText.setText(getString(R.string.my_order_list_total,
                AppUtils.formatPriceWithIntegral(this, order.getPayAmount(), order.getIntegral())));
        holder.itemView.setTag(order);
    }

    private String getStatusText(int status) {
        switch (status) {
            case -6:
            case -3:
            case -2:
            case 5:
                return getString(R.string.already_cancel);
            case -5:
                return getString(R.string.refusal_return);
            case -4:
                return getString(R.string.customer_refusal);
            case 0:
                return getString(R.string.wait_for_pay);
            case 2:
                return getString(R.string.wait_for_send);
            case 3:
                return getString(R.string.wait_for_receve);
            case 4:
                return getString(R.string.already_finish);
            case 6:
                return getString(R.string.refunding);
            case 7:
                return getString(R.string.refunded);
            default:
                return "";
        }
    }

    private class OrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView orderNoText;
        private TextView statusText;
        private ImageView goodsImage;
        private TextView goodsNameText;
        private TextView goodsNumText;
        private TextView totalText;

        OrderHolder(View itemView) {
            super(itemView);
            orderNoText = itemView.findViewById(R.id.tvOrderNo);
            statusText = itemView.findViewById(R.id.tvOrderStatus);
            goodsImage = itemView.findViewById(R.id.ivGoods);
            goodsNameText = itemView.findViewById(R.id.tvGoodsName);
            goodsNumText = itemView.findViewById(R.id.tvGoodsNum);
            totalText = itemView.findViewById(R.id.tvOrderTotal);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            OrderList.OrderInfo order = (OrderList.OrderInfo) v.getTag();
            Bundle bundle = new Bundle();
            bundle.putInt(OrderDetailsActivity.ORDER_ID_KEY, order.getId());
            navigateTo(OrderDetailsActivity.class, bundle);
        }
    }
}

package com.ralnolio.familyhealth.ui.order.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.ConsultantOrderListBean;
import com.ralnolio.familyhealth.mode.event.RefreshOrderTabRedDotEvent;
import com.ralnolio.familyhealth.mode.event.UpdateOrderListData;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerFragment;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Paged list of consultant orders. The buttons on each row are handled by the holder's own
 * listener. The fragment's own onClick reaches handleClick, which matches no view id.
 */
public class ConsultantOrderListFragment extends BaseRecyclerFragment<ConsultantOrderListBean.DataListBean> implements
        View.OnClickListener {

    private static JoinPoint.StaticPart clickJoinPoint = null;
    /**
     * Set after the first lazyLoad, so later calls return early. onUpdateList reloads whatever
     * this flag says.
     */
    private boolean loaded2;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("ConsultantOrderListFragment.java", ConsultantOrderListFragment.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.fragment.ConsultantOrderListFragment",
                        "android.view.View", "v", "", "void"), 141);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    public void lazyLoad() {
        if (loaded2) {
            return;
        }
        //加载数据
        recyclerView.refresh();
        loaded2 = true;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_consultant_order_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        showEmptyView();
        EventBus.getDefault().register(this);
    }

    private void showEmptyView() {
        noDataImage.setImageResource(R.drawable.default_order_list_nodata);
        noDataText.setText(getString(R.string.order_list_nodata));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadData(int pageNo) {
        // pageNo is passed on unchanged as the page index of the request.
        requestOrderList(pageNo);
    }

    @Subscribe
    public void onUpdateList(UpdateOrderListData event) {
        recyclerView.refresh();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new OrderListHolder(view);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderListHolder orderListHolder = (OrderListHolder) holder;
        ConsultantOrderListBean.DataListBean dataListBean = items.get(position);

        orderListHolder.orderId = dataListBean.getId();
        // Kept so that the delete callback can remove this row from items. It is the index at bind
        // time.
        orderListHolder.position = position;

        orderListHolder.orderStatusText.setText(dataListBean.getOrderStatusAppName());//订单状态

        // Set on every bind, so a recycled row never keeps the goods block in another visibility
        // state.
        orderListHolder.singleGoodsLayout.setVisibility(View.VISIBLE);

        //订单图片
        ImageUtils.loadImage(getContext(), orderListHolder.goodsImage, dataListBean.getImgUrl());
        //名称
        orderListHolder.goodsNameText.setText(dataListBean.getGoodsDesc());
        //订单合计
        orderListHolder.priceTotalText.setText("￥" + AppUtils.formatPrice(dataListBean.getTotalAmount()));

        // The cancel button is always hidden here, although the holder still gives it a click
        // listener.
        orderListHolder.cancelOrderButton.setVisibility(View.GONE);//取消订单按钮显示状态
        //删除订单按钮显示状态
        orderListHolder.deleteOrderButton.setVisibility(dataListBean.getStatus() == 4
                || dataListBean.getStatus() == 5
                || dataListBean.getStatus() == 7 ?
                View.VISIBLE : View.GONE);
        //查询物流按钮显示状态
        orderListHolder.lookLogisticsButton.setVisibility(dataListBean.getStatus() == 3
                || dataListBean.getStatus() == 4
                || dataListBean.getStatus() == 5 ?
                View.VISIBLE : View.GONE);

        //订单号
        orderListHolder.orderNoText.setText(getString(R.string.order_no_format, dataListBean.getOrderNo()));


    }

    /**
     * No case matches, so a click routed through the fragment's onClick does nothing. Row buttons
     * use OrderListHolder's listener instead.
     */
    static final void handleClick(ConsultantOrderListFragment fragment, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            singleClickAspect.aroundClick(new ConsultantOrderListFragment$ClickClosure(state).linkClosureAndJoinPoint(0x11010));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Its listener reads orderId and position when clicked, so bindViewHolder must set them before
     * the row can be tapped.
     */
    class OrderListHolder extends RecyclerView.ViewHolder {

        /**
         * 订单Id
         */
        int orderId;
        /**
         * 当前位置
         */
        int position;
        //所属的Fragment
        final ConsultantOrderListFragment fragment = ConsultantOrderListFragment.this;

        private ImageView goodsImage;
        private TextView orderStatusText;
        private TextView goodsNameText;
        private TextView cancelOrderButton;
        private TextView deleteOrderButton;
        private TextView lookLogisticsButton;
        private LinearLayout orderDetailsLayout;
        private ViewGroup singleGoodsLayout;
        private TextView priceTotalText;
        //订单号
        private TextView orderNoText;

        public OrderListHolder(View itemView) {
            super(itemView);

            goodsImage = itemView.findViewById(R.id.ivGoods);
            orderStatusText = itemView.findViewById(R.id.tvOrderStatus);
            goodsNameText = itemView.findViewById(R.id.tvGoodsName);
            cancelOrderButton = itemView.findViewById(R.id.btnCancelOrder);
            deleteOrderButton = itemView.findViewById(R.id.btnDelOrder);
            lookLogisticsButton = itemView.findViewById(R.id.btnLookLogistics);
            orderDetailsLayout = itemView.findViewById(R.id.llOrderDetails);
            singleGoodsLayout = itemView.findViewById(R.id.vgSingleGoods);
            priceTotalText = itemView.findViewById(R.id.tvGoodsPriceTotal);
            orderNoText = itemView.findViewById(R.id.tvOrderNo);

            // The cancel button gets a listener even though bindViewHolder always hides it.
            cancelOrderButton.setOnClickListener(clickListener);
            deleteOrderButton.setOnClickListener(clickListener);
            lookLogisticsButton.setOnClickListener(clickListener);
            orderDetailsLayout.setOnClickListener(clickListener);
        }

        /**
         * Field initializers run after super() and before the rest of the constructor body, so
         * this is already set when the buttons are wired.
         */
        private View.OnClickListener clickListener = new ConsultantOrderListFragment$OrderListHolder$1(this);


    }

    /**
     * 订单列表
     */
    private void requestOrderList(int pageIndex) {
        // pageSize comes from BaseRecyclerFragment.
        InterfaceAPI.getInstance().getConsultantOrderList(pageIndex, pageSize, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                List<ConsultantOrderListBean.DataListBean> dataListBeans = result.getData(ConsultantOrderListBean.class)
                        .getDataList();
                showData(dataListBeans);

                // Success and failure both end with the same RefreshOrderTabRedDotEvent step, so
                // it does not depend on the outcome.
                EventBus.getDefault().post(new RefreshOrderTabRedDotEvent());

            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                showNoData();

                EventBus.getDefault().post(new RefreshOrderTabRedDotEvent());
            }
        });
    }

    //把受检异常原样抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast lets a checked Throwable escape onClick, which declares none.
        throw (T) throwable;
    }
}

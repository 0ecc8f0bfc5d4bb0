/*
 * Lists consultant orders page by page in a BaseRecyclerFragment, filling each row with status,
 * image, description, total, order number and buttons that depend on status. Data loads through
 * requestOrderList on paging, on the first lazyLoad, and whenever an UpdateOrderListData event
 * arrives. Each response, success or failure, also posts RefreshOrderTabRedDotEvent. A row tap
 * goes from RowClickListener.onClick through SingleClickAspect.aroundClick to handleItemClick,
 * which opens the logistics or details page or shows a confirm dialog. Confirming cancel reloads
 * the list from the server, while confirming delete removes the row locally once the server
 * reports success.
 */
package com.ralnolio.familyhealth.ui.order.fragment;

import android.os.Bundle;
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
import com.ralnolio.familyhealth.ui.order.LogisticsActivity;
import com.ralnolio.familyhealth.ui.order.OrderDetailsActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConsultantOrderListFragment extends BaseRecyclerFragment<ConsultantOrderListBean.DataListBean> implements
        View.OnClickListener {

    /**
     * Built once in the static block when the class loads. onClick passes it to Factory.makeJP for
     * every tap handled by the fragment itself.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;
    /**
     * Guards lazyLoad: the first call refreshes and later calls return at once. Nothing in this
     * class resets it.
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
        // Sets the image and text used for this list's empty state.
        showEmptyView();
        // Pairs with unregister in onDestroy. Without this registration, onUpdateList would
        // receive no events.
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
        requestOrderList(pageNo);
    }

    @Subscribe
    public void onUpdateList(UpdateOrderListData event) {
        // Reloads through recyclerView.refresh for any UpdateOrderListData posted, whatever the
        // event holds.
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

        // The holder keeps the order id and position for its click listener, so each rebind
        // overwrites them with the current row's values.
        orderListHolder.orderId = dataListBean.getId();
        orderListHolder.position = position;

        orderListHolder.orderStatusText.setText(dataListBean.getOrderStatusAppName());//订单状态

        orderListHolder.singleGoodsLayout.setVisibility(View.VISIBLE);

        //订单图片
        ImageUtils.loadImage(getContext(), orderListHolder.goodsImage, dataListBean.getImgUrl());
        //名称
        orderListHolder.goodsNameText.setText(dataListBean.getGoodsDesc());
        //订单合计
        orderListHolder.priceTotalText.setText("￥" + AppUtils.formatPrice(dataListBean.getTotalAmount()));

        // Cancel is hidden for every status in this list.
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
     * Final step of the fragment's own clicks, run once the aspect invokes ClickClosure. The
     * switch has only a default branch, so every id ends at break.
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
            // The state order is fragment, view, join point, matching the casts in
            // ClickClosure.run.
            singleClickAspect.aroundClick(new ConsultantOrderListFragment.ClickClosure(state).linkClosureAndJoinPoint(0x11010));
        } catch (Throwable throwable) {
            // rethrow never returns normally. The throw keyword lets onClick compile while checked
            // exceptions pass out unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * One holder per row view. bindViewHolder rewrites its orderId and position, and all four
     * clickable views share one RowClickListener that reads those fields at tap time.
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

            // Field initializers run right after super(itemView) and before this body, so
            // clickListener is already set here even though it is declared below the constructor.
            cancelOrderButton.setOnClickListener(clickListener);
            deleteOrderButton.setOnClickListener(clickListener);
            lookLogisticsButton.setOnClickListener(clickListener);
            orderDetailsLayout.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new ConsultantOrderListFragment.RowClickListener(this);


    }

    /**
     * 订单列表
     */
    private void requestOrderList(int pageIndex) {
        // pageSize is inherited from the base class. The callback chooses between showData and
        // showNoData.
        InterfaceAPI.getInstance().getConsultantOrderList(pageIndex, pageSize, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // Parses the response data as ConsultantOrderListBean and hands its list to
                // showData unchanged.
                List<ConsultantOrderListBean.DataListBean> dataListBeans = result.getData(ConsultantOrderListBean.class)
                        .getDataList();
                showData(dataListBeans);

                // Posted on both success and failure, so subscribers hear about every load
                // attempt.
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
        // T is inferred at each call site, so the unchecked cast throws the original throwable
        // object unchanged.
        throw (T) throwable;
    }

    /**
     * Wraps fragment, view and join point so the aspect can reach handleClick through run.
     */
    public static class ClickClosure extends AroundClosure
    {
        public ClickClosure( Object[] args )
        {
            super( args );
        }

        @Override
        public Object run( Object[] args )
        {
            Object[] state = this.state;
            ConsultantOrderListFragment.handleClick( ( ConsultantOrderListFragment ) state[0], ( View ) state[1],
                    ( JoinPoint ) state[2] );
            return null;
        }

    }

    /**
     * Per-holder listener that wraps each tap in a RowClickClosure for SingleClickAspect. The
     * closure's run calls handleItemClick with the tapped view, so one listener serves the cancel,
     * delete, logistics and details views.
     */
    static class RowClickListener implements View.OnClickListener
    {

        /**
         * A join point separate from the fragment's, built once when this nested class loads.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        private static void initJoinPoint()
        {
            Factory factory = new Factory("ConsultantOrderListFragment.java",
                    ConsultantOrderListFragment.RowClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.fragment.ConsultantOrderListFragment$RowClickListener",
                            "android.view.View", "view", "", "void"), 182);
        }

        static
        {
            initJoinPoint();
        }

        /**
         * Gives handleItemClick access to the row's current orderId and position and to the owning
         * fragment.
         */
        final ConsultantOrderListFragment.OrderListHolder holder;

        RowClickListener( ConsultantOrderListFragment.OrderListHolder orderListHolder )
        {
            this.holder = orderListHolder;

        }

        //经防连点切面放行后执行的点击处理
        static final void handleItemClick( ConsultantOrderListFragment.RowClickListener listener, View v, JoinPoint joinPoint )
        {
            // Dispatches on the tapped view's id. An id with no case does nothing.
            switch( v.getId() )
            {
                case R.id.btnCancelOrder://取消订单
                    // The confirm handler keeps this listener, so the cancel request reads the
                    // holder's orderId when the user confirms, not when they tap.
                    TipsDialog.create( listener.holder.fragment.getActivity(), listener.holder.fragment.getString( R.string.dialog_cancel_order ),
                            "", listener.holder.fragment.getString( R.string.enter ), listener.holder.fragment.getString( R.string.cancel ),
                         new ConsultantOrderListFragment.CancelOrderConfirmListener( listener )).show();

                break;
                case R.id.btnDelOrder://删除订单
                    TipsDialog.create( listener.holder.fragment.getActivity(), listener.holder.fragment.getString( R.string.dialog_delete_order_title ),
                            listener.holder.fragment.getString( R.string.dialog_delete_order_content ),
                            listener.holder.fragment.getString( R.string.enter ), listener.holder.fragment.getString( R.string.cancel ),
                 new  ConsultantOrderListFragment.DeleteOrderConfirmListener( listener )).show();

                break;
                // The logistics and details pages both get orderId plus is_consultant_order true.
                // For example, a row bound with id 42 opens either page with orderId 42.
                case R.id.btnLookLogistics://查看物流
                    Bundle extras = new Bundle();
                    extras.putInt( "orderId", listener.holder.orderId );
                    extras.putBoolean( "is_consultant_order", true );
                    listener.holder.fragment.startPage( LogisticsActivity.class, extras );
                break;
                case R.id.btnRemind://提醒发货
                    // Only shows a tip toast; no request is sent.
                    ToastUtils.showToast( listener.holder.fragment.getString( R.string.order_remind_tips ) );
                break;
                case R.id.llOrderDetails://订单详情
                    Bundle bundle = new Bundle();
                    bundle.putInt( "orderId", listener.holder.orderId );
                    bundle.putBoolean( "is_consultant_order", true );
                    listener.holder.fragment.startPage( OrderDetailsActivity.class, bundle );
                break;
            }

        }

        @Override
        public void onClick( View view )
        {
            try
            {
                JoinPoint joinpoint = Factory.makeJP( clickJoinPoint, this, this, view );
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                Object[] state =
                        { this, view, joinpoint };
                singleClickAspect.aroundClick(
                        new ConsultantOrderListFragment.RowClickClosure(
                                state ).linkClosureAndJoinPoint( 0x11010 ) );
            }
            catch( Throwable throwable )
            {
                throw rethrow( throwable );
            }
        }

        //把受检异常原样抛出
        private static <T extends Throwable> RuntimeException rethrow( Throwable throwable ) throws T
        {
            throw ( T ) throwable;
        }

    }

    /**
     * Sends the cancel request when the dialog is confirmed. Declining does nothing.
     */
    static class CancelOrderConfirmListener implements TipsDialog.onDialogListener
    {

        final ConsultantOrderListFragment.RowClickListener listener;

        CancelOrderConfirmListener( ConsultantOrderListFragment.RowClickListener clickListener )
        {
            this.listener = clickListener;

        }

        @Override
        public void onYes()
        {
            InterfaceAPI.getInstance().cancelOrder( this.listener.holder.orderId,
                    new ReqCallBack<String>()
                    {
                        @Override
                        public void onReqSuccess( JsonResponse result )
                        {
                            ToastUtils.showToast( "取消成功" );
                            // Reloads the whole list from the server so the row shows its new
                            // status.
                            listener.holder.fragment.recyclerView.refresh();//重新加载数据
                        }

                        @Override
                        public void onReqFailed( JsonResponse result, String s )
                        {
                            // Shows the failure message the callback supplies, and the list stays
                            // as it was.
                            ToastUtils.showToast( s );
                        }

                    } );
        }

        @Override
        public void onNo()
        {

        }

    }

    /**
     * Sends the delete request when the dialog is confirmed, then drops the row locally without
     * reloading.
     */
    static class DeleteOrderConfirmListener implements TipsDialog.onDialogListener
    {

        final ConsultantOrderListFragment.RowClickListener listener;

        DeleteOrderConfirmListener( ConsultantOrderListFragment.RowClickListener clickListener )
        {
            this.listener = clickListener;

        }

        @Override
        public void onYes()
        {
            // Captures the row object before the request, so the later remove targets that object
            // rather than an index that may shift while the request is pending.
            final Object order = listener.holder.fragment.items.get( listener.holder.position );
            InterfaceAPI.getInstance().deleteOrder( this.listener.holder.orderId,
                    new ReqCallBack<String>()
                    {
                        @Override
                        public void onReqSuccess( JsonResponse result )
                        {
                            ToastUtils.showToast( "删除成功" );
                            //删除该项然后更新列表
                            listener.holder.fragment.items.remove( order );
                            // Full redraw, so the next bind gives every other holder its new
                            // position.
                            listener.holder.fragment.adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onReqFailed( JsonResponse result, String s )
                        {
                            ToastUtils.showToast( s );
                        }

                    } );
        }

        @Override
        public void onNo()
        {

        }

    }

    /**
     * Carries listener, view and join point in that order. run casts them back and calls
     * handleItemClick.
     */
    public static class RowClickClosure extends AroundClosure
    {
        public RowClickClosure( Object[] args )
        {
            super( args );
        }

        @Override
        public Object run( Object[] args )
        {
            Object[] state = this.state;
            ConsultantOrderListFragment.RowClickListener.handleItemClick( ( ConsultantOrderListFragment.RowClickListener ) state[0],
                    ( View ) state[1], ( JoinPoint ) state[2] );
            return null;
        }

    }
}

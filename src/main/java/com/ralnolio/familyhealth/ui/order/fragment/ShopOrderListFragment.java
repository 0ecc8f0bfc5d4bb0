/*
 * Shows the signed-in user's shop orders as a paged RecyclerView list and handles the actions on
 * each row. loadOrders fetches each page and fills the inherited items list. bindViewHolder then
 * lays out a row in one of three ways and picks which action buttons show from the order status.
 * Row taps reach RowClickListener, and the fragment's own onClick goes through SingleClickAspect
 * before the static handler runs. Payment, cancel, delete, reorder and add-to-cart each call the
 * server, then refresh the list or change it in place. EventBus carries the refresh and badge
 * events between this screen and the others.
 */
package com.ralnolio.familyhealth.ui.order.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.OrderList;
import com.ralnolio.familyhealth.mode.event.RefreshOrderTabRedDotEvent;
import com.ralnolio.familyhealth.mode.event.ReloadWebViewUrl;
import com.ralnolio.familyhealth.mode.event.UpdateEnjoyService;
import com.ralnolio.familyhealth.mode.event.UpdateOrderListData;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerFragment;
import com.ralnolio.familyhealth.ui.order.LogisticsActivity;
import com.ralnolio.familyhealth.ui.order.OrderDetailsActivity;
import com.ralnolio.familyhealth.ui.order.PaySucceedActivity;
import com.ralnolio.familyhealth.ui.order.RefundListActivity;
import com.ralnolio.familyhealth.ui.shop.ShoppingCartActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.PayManager;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.PayWaySelectDialog;
import com.ralnolio.familyhealth.widget.dialog.SingleButtonDialog;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Each row holds one OrderList.OrderInfo from the inherited items list, and the base class drives
 * paging through loadData.
 */
public class ShopOrderListFragment extends BaseRecyclerFragment<OrderList.OrderInfo> implements View.OnClickListener {

    // Join point of onClick, used by the single-click aspect
    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * Set by the first loadDataOnce call and never cleared, so later calls do nothing.
     */
    private boolean dataLoaded;

    static {
        // Builds the join-point metadata once, when the class loads, so it exists before any
        // onClick call.
        initStaticParts();
    }

    /**
     * Describes onClick(View) as a method-execution join point; makeJP combines this with the
     * runtime target and argument on each click.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("ShopOrderListFragment.java", ShopOrderListFragment.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.fragment.ShopOrderListFragment",
                        "android.view.View", "v", "", "void"), 283);
    }

    @Override
    protected void initData() {
        // payManager is tied to the host activity and to this fragment's lifecycle; showPayDialog
        // relies on it being set here.
        payManager = new PayManager(getActivity(), getLifecycle());
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    /**
     * Lazy first load: the first call starts a refresh, and every later call returns at once, even
     * if that first load failed.
     */
    public void loadDataOnce() {
        if (dataLoaded) {
            return;
        }
        recyclerView.refresh();
        dataLoaded = true;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Registered here and unregistered in onDestroy, so onUpdateList gets events only while
        // the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadData(int pageIndex) {
        loadOrders(pageIndex);
    }

    @Subscribe
    public void onUpdateList(UpdateOrderListData event) {
        // Posted by onPaySuccess among others; this fragment receives its own post and reloads
        // from page 1.
        recyclerView.refresh();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new OrderListHolder(view);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_my_order_list;
    }

    /**
     * Copies the order id, IM id, position and buy count into the holder so its click handlers act
     * on the row now bound. It then fills the goods area in one of three layouts and sets each
     * button's visibility from the status.
     */
    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderListHolder viewHolder = (OrderListHolder) holder;
        OrderList.OrderInfo item = items.get(position);
        viewHolder.orderId = item.getId();
        viewHolder.imId = item.getImId();
        viewHolder.position = position;
        viewHolder.buyNum = item.getBuyNum();
        // Status codes with no case keep whatever text the recycled view last held.
        switch (item.getStatus()) {
            case -6:
            case -3:
            case -2:
            case 5:
                // Writes 5 back into the item, so the button checks below treat -6, -3 and -2 as
                // cancelled. For example, status -3 becomes 5, which shows the delete button and,
                // for non-virtual goods, the logistics button.
                item.setStatus(5);
                viewHolder.statusText.setText(getString(R.string.already_cancel));
                break;
            case -5:
                viewHolder.statusText.setText(getString(R.string.refusal_return));
                break;
            case -4:
                viewHolder.statusText.setText(getString(R.string.customer_refusal));
                break;
            case 0:
                viewHolder.statusText.setText(getString(R.string.wait_for_pay));
                break;
            case 2:
                viewHolder.statusText.setText(getString(R.string.wait_for_send));
                break;
            case 3:
                viewHolder.statusText.setText(getString(R.string.wait_for_receve));
                break;
            case 4:
                viewHolder.statusText.setText(getString(R.string.already_finish));
                break;
            case 6:
                viewHolder.statusText.setText(getString(R.string.refunding));
                break;
            case 7:
                viewHolder.statusText.setText(getString(R.string.refunded));
                break;
        }
        // A null details list means a single-item order whose goods data sits on the order itself.
        if (item.getOrderDetails() == null) {
            Glide.with(getContext()).load(item.getImgUrl()).into(viewHolder.goodsImage);
            viewHolder.numText.setText("x " + item.getBuyNum());
            viewHolder.goodsName.setText(item.getGoodsDesc());
            List<HashMap<String, Object>> propertyValues = item.getPropertyValues();
            // Entries keyed 配件 go to partsText; if there are several, the last one wins. All other
            // values are joined with ";" into specText.
            if (propertyValues != null && propertyValues.size() > 0) {
                viewHolder.partsText.setText("");
                StringBuilder builder = new StringBuilder();
                for (HashMap<String, Object> map : propertyValues) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("配件")) {
                            viewHolder.partsText.setText("配件：" + entry.getValue());
                        } else {
                            builder.append(entry.getValue());
                            builder.append(";");
                        }
                    }
                }
                // Drops the trailing separator: values "Red" and "L" build "Red;L;", which shows
                // as "Red;L".
                String valueText = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
                viewHolder.specText.setText(valueText);
                viewHolder.specText.setVisibility(View.VISIBLE);
                viewHolder.partsText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.specText.setText("");
                viewHolder.specText.setVisibility(View.GONE);
                viewHolder.partsText.setVisibility(View.GONE);
            }
            // Unit price is the total split by quantity in integer division, so total 1000 with
            // buyNum 3 gives 333 before formatting.
            String priceString = "￥" + AppUtils.formatMoney(item.getTotalAmount() / item.getBuyNum());
            // Sizes the yuan sign, the whole part and the decimals separately; see setPriceSpans.
            setPriceSpans(viewHolder.priceText, priceString);
            viewHolder.priceTotal.setText(formatPrice(item.getPayAmount(), item.getIntegral()));
            viewHolder.moreGoodsGroup.setVisibility(View.GONE);
            viewHolder.singleGoodsGroup.setVisibility(View.VISIBLE);
        } else if (item.getOrderDetails().size() == 1) {
            viewHolder.moreGoodsGroup.setVisibility(View.GONE);
            viewHolder.singleGoodsGroup.setVisibility(View.VISIBLE);
            OrderList.OrderListDetails details = item.getOrderDetails().get(0);
            ImageUtils.loadImage(getContext(), viewHolder.goodsImage, details.getImgUrl());
            viewHolder.numText.setText("x " + details.getNum());
            viewHolder.goodsName.setText(details.getGoodsName());
            viewHolder.priceText.setText(formatPrice(details.getPrice(), item.getIntegral()));
            viewHolder.priceTotal.setText(formatPrice(item.getPayAmount(), item.getIntegral()));
            viewHolder.specText.setText("");
            viewHolder.partsText.setText("");
            viewHolder.specText.setVisibility(View.GONE);
            viewHolder.partsText.setVisibility(View.GONE);
        } else {
            showMoreGoods(viewHolder, item);
            viewHolder.priceTotal.setText(formatPrice(item.getPayAmount(), item.getIntegral()));
            viewHolder.specText.setText("");
            viewHolder.partsText.setText("");
            viewHolder.specText.setVisibility(View.GONE);
            viewHolder.partsText.setVisibility(View.GONE);
        }
        // 未支付/待支付
        viewHolder.btnPay.setVisibility(item.getStatus() == 0 ? View.VISIBLE : View.GONE);
        // 未支付/待支付
        viewHolder.btnCancelOrder.setVisibility(item.getStatus() == 0 ? View.VISIBLE : View.GONE);
        // 完成、取消、退款
        viewHolder.btnDelOrder.setVisibility((item.getStatus() == 4
                || item.getStatus() == 5
                || item.getStatus() == 7) ? View.VISIBLE : View.GONE);
        //  当为虚拟商品类型或退款时，  隐藏查看物流
        viewHolder.btnLookLogistics.setVisibility(!item.isVirtualVGoods()
                && (item.getStatus() == 3 || item.getStatus() == 4 || item.getStatus() == 5) ? View.VISIBLE : View.GONE);
        viewHolder.btnRefund.setVisibility(View.GONE);
        // 提醒发货
        viewHolder.btnRemind.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
        // The count shown is the order's buyNum field, not the number of detail entries.
        viewHolder.goodsNumTotal.setText(getString(R.string.goods_num_total_format, item.getBuyNum()));
        viewHolder.orderNoText.setText(getString(R.string.order_no_format, item.getOrderNo()));
        // The pay and cart handlers read the order back from these tags, so the tags must be set
        // on every bind.
        viewHolder.btnPay.setTag(item);
        viewHolder.btnShoppingCart.setTag(item);
    }

    /**
     * Marks all three thumbnail slots INVISIBLE, which keeps their space, then shows and loads
     * only the first three details. Orders with more than three items show three thumbnails.
     */
    private void showMoreGoods(OrderListHolder holder, OrderList.OrderInfo item) {
        holder.singleGoodsGroup.setVisibility(View.GONE);
        holder.moreGoodsGroup.setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            holder.moreGoodsGroup.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < item.getOrderDetails().size() && i < 3; i++) {
            OrderList.OrderListDetails details = item.getOrderDetails().get(i);
            View itemView = holder.moreGoodsGroup.getChildAt(i);
            itemView.setVisibility(View.VISIBLE);
            OrderMoreItemHolder itemHolder;
            // Builds an OrderMoreItemHolder when the child has no tag, otherwise uses the tagged
            // one to find the image view.
            if (itemView.getTag() == null) {
                itemHolder = new OrderMoreItemHolder();
                itemHolder.image = itemView.findViewById(R.id.ivMain);
            } else {
                itemHolder = (OrderMoreItemHolder) itemView.getTag();
            }
            ImageUtils.loadImage(getContext(), itemHolder.image, details.getImgUrl());
        }
    }

    /**
     * Combines a money amount with an integral count into one label through AppUtils.
     */
    private String formatPrice(int amount, int integral) {
        return AppUtils.formatPriceWithIntegral(getContext(), amount, integral);
    }

    /**
     * Inner class, so its dialogs and callbacks can use the fragment's payManager, recyclerView
     * and getActivity directly.
     */
    class OrderListHolder extends RecyclerView.ViewHolder {

        private ImageView goodsImage;
        private TextView statusText;
        private TextView goodsName;
        private TextView specText;
        private TextView partsText;
        private TextView priceText;
        private TextView numText;
        private TextView btnCancelOrder;
        private TextView btnPay;
        private TextView btnDelOrder;
        private TextView btnLookLogistics;
        private TextView btnRefund;
        private LinearLayout detailsLayout;
        private TextView btnRemind;
        private TextView btnShoppingCart;
        private ViewGroup moreGoodsGroup;
        private ViewGroup singleGoodsGroup;
        private TextView goodsNumTotal;
        private TextView priceTotal;
        private TextView orderNoText;
        /**
         * Set on each bind; the refund dialog opens a peer-to-peer chat with this id.
         */
        private String imId;

        /**
         * 订单 id
         */
        int orderId;
        /**
         * 位于列表中的索引
         */
        int position;
        /**
         * 购买单商品数量时
         */
        private int buyNum;

        public OrderListHolder(View itemView) {
            super(itemView);
            goodsImage = itemView.findViewById(R.id.ivGoods);
            statusText = itemView.findViewById(R.id.tvOrderStatus);
            goodsName = itemView.findViewById(R.id.tvGoodsName);
            specText = itemView.findViewById(R.id.tvGoodsSpecification);
            partsText = itemView.findViewById(R.id.tvGoodsParts);
            priceText = itemView.findViewById(R.id.tvGoodsPrice);
            numText = itemView.findViewById(R.id.tvGoodsNum);
            btnCancelOrder = itemView.findViewById(R.id.btnCancelOrder);
            btnPay = itemView.findViewById(R.id.btnPay);
            btnDelOrder = itemView.findViewById(R.id.btnDelOrder);
            btnLookLogistics = itemView.findViewById(R.id.btnLookLogistics);
            btnRefund = itemView.findViewById(R.id.btnRefund);
            detailsLayout = itemView.findViewById(R.id.llOrderDetails);
            btnRemind = itemView.findViewById(R.id.btnRemind);
            btnShoppingCart = itemView.findViewById(R.id.btnShoppingCart);
            moreGoodsGroup = itemView.findViewById(R.id.vgMoreGoods);
            singleGoodsGroup = itemView.findViewById(R.id.vgSingleGoods);
            goodsNumTotal = itemView.findViewById(R.id.tvOrderGoodsNumTotal);
            priceTotal = itemView.findViewById(R.id.tvGoodsPriceTotal);
            orderNoText = itemView.findViewById(R.id.tvOrderNo);

            // All eight views share one listener that holds this holder, so a tap always sees the
            // order most recently bound.
            btnPay.setOnClickListener(clickListener);
            btnCancelOrder.setOnClickListener(clickListener);
            btnDelOrder.setOnClickListener(clickListener);
            btnLookLogistics.setOnClickListener(clickListener);
            btnRefund.setOnClickListener(clickListener);
            detailsLayout.setOnClickListener(clickListener);
            btnRemind.setOnClickListener(clickListener);
            btnShoppingCart.setOnClickListener(clickListener);
        }

        /**
         * Field initializers run before the constructor body, so this listener exists before the
         * setOnClickListener calls above.
         */
        private View.OnClickListener clickListener = new ShopOrderListFragment.RowClickListener(this);

        ShopOrderListFragment getFragment() {
            return ShopOrderListFragment.this;
        }

        /**
         * The amount shown in the dialog is the pay amount alone, without the integral.
         */
        void showPayDialog(OrderList.OrderInfo order) {
            PayWaySelectDialog.create(getActivity(), "￥" + AppUtils.formatMoney(order.getPayAmount()),
                    new PayWaySelectDialog.OnDialogClickListener() {

                        @Override
                        public void onPaySubmit(PayWaySelectDialog dialog, String payWay) {
                            // Saved on the order first, so the success callback can read which
                            // method was used.
                            order.setLastPayWay(payWay);
                            payManager.pay(payWay, order.getOrderNo(), createPayListener(dialog, order));
                        }

                        @Override
                        public void onPayCancelled(PayWaySelectDialog dialog) {

                        }
                    }).show();

        }

        /**
         * The dialog is closed only on success; on failure it stays open so the user can try
         * again.
         */
        private PayManager.OnPayListener createPayListener(PayWaySelectDialog dialog, OrderList.OrderInfo order) {
            return new PayManager.OnPayListener() {
                @Override
                public void onPaySucceed() {
                    // Opens the success page, then reloads the list and stores the method under
                    // "pay_way" in preferences.
                    onPaySuccess(order.getId(), order.getLastPayWay(), order.getPayAmount(), order.getIntegral());
                    recyclerView.refresh();
                    PreUtils.getInstance().putString("pay_way", order.getLastPayWay());
                    dialog.dismiss();
                }

                @Override
                public void onPayFailed() {
                    ToastUtils.show(getString(R.string.pay_fail));
                }
            };
        }

        /**
         * The chat goes to the imId of the row bound last.
         */
        void showApplyRefundDialog(View view) {
            SingleButtonDialog.create(getActivity(), getString(R.string.apply_refund),
                    getString(R.string.dialog_apply_refund_content), getString(R.string.go_now), new SingleButtonDialog.OnDialogListener() {
                        @Override
                        public void onBtnClick() {
                            MyP2PMessageActivity.start(getActivity(), imId, NimUIKitImpl.commonP2PSessionCustomization, null);
                        }
                    }).show();
        }

        /**
         * Reads the order from the button tag that bindViewHolder set.
         */
        final void addToCart(View view) {
            OrderList.OrderInfo order = (OrderList.OrderInfo) view.getTag();
            // Shop orders add every detail line with its goods id and quantity in one request.
            // Other orders ask the server to buy again using the holder's order id and buy count.
            if (order.isShopOrder()) {
                List<HashMap<String, Object>> list = new ArrayList<>();
                for (OrderList.OrderListDetails detail : order.getOrderDetails()) {
                    HashMap<String, Object> goodsInfo = new HashMap<>();
                    goodsInfo.put("goodsId", detail.getGoodId());
                    goodsInfo.put("buyNum", detail.getNum());
                    list.add(goodsInfo);
                }
                addGoodsToCart(list);
            } else {
                reorderSingle(orderId, buyNum);
            }
        }
    }

    /**
     * Shows a loading indicator for the whole request and removes it on both success and failure.
     */
    private void reorderSingle(int orderId, int buyNum) {
        showLoading();
        InterfaceAPI.getInstance().buyAgain(orderId, buyNum, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                dismissLoading();
                showGoToCartDialog();
                EventBus.getDefault().post(new ReloadWebViewUrl());
            }

            @Override
            public void onReqFailed(JsonResponse response, String errMsg) {
                dismissLoading();
                ToastUtils.show(errMsg);
            }
        });
    }

    /**
     * Same flow as reorderSingle, but it sends a list of maps, one per goods item, each with
     * goodsId and buyNum.
     */
    private void addGoodsToCart(List<HashMap<String, Object>> list) {
        showLoading();
        InterfaceAPI.getInstance().addShoppingCart(list, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                dismissLoading();
                showGoToCartDialog();
                EventBus.getDefault().post(new ReloadWebViewUrl());
            }

            @Override
            public void onReqFailed(JsonResponse response, String errMsg) {
                dismissLoading();
                ToastUtils.show(errMsg);
            }
        });
    }

    /**
     * A yes opens the shopping cart; a no only closes the dialog.
     */
    private void showGoToCartDialog() {
        TipsDialog.create(getActivity(), getString(R.string.dialog_shopping_cart_title), "",
                getString(R.string.dialog_jump_shopping_cart),
                getString(R.string.dialog_jump_not_now),
                new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        ShoppingCartActivity.start(getContext());
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
    }

    /**
     * Created in initData and shared by every row's pay dialog.
     */
    private PayManager payManager;

    /**
     * The two events let other screens update at once. The success page starts 500 ms later
     * through the application's delayed post, carrying amount, method, order id and integral.
     */
    private void onPaySuccess(final int orderId, final String method, final int orderAmount, final int integral) {
        EventBus.getDefault().post(new UpdateOrderListData());
        EventBus.getDefault().post(new UpdateEnjoyService());
        BaseApplication.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("orderAmount", orderAmount);
                bundle.putString("method", method);
                bundle.putInt("orderId", orderId);
                bundle.putInt("integral", integral);
                startPage(PaySucceedActivity.class, bundle);
            }
        }, 500L);
    }

    /**
     * For a string such as "￥12.50", "￥" is at 0 and "." at 3. The first span covers 0..0, style1
     * covers indices 1 to 3 ("12."), and style2 covers 4 to 6 ("50").
     */
    private void setPriceSpans(TextView priceText, String priceString) {
        SpannableStringBuilder builder = new SpannableStringBuilder(priceString);
        builder.setSpan(new TextAppearanceSpan(getContext(), R.style.order_list_price_textsize_style2),
                0, priceString.indexOf("￥"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(getContext(), R.style.order_list_price_textsize_style1),
                priceString.indexOf("￥") + 1, priceString.indexOf(".") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(getContext(), R.style.order_list_price_textsize_style2),
                priceString.indexOf(".") + 1, priceString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        priceText.setText(builder);
    }

    /**
     * Requests the given page using the inherited pageSize; both callbacks finish the matching
     * pull-to-refresh or load-more state.
     */
    private void loadOrders(int pageIndex) {
        InterfaceAPI.getInstance().getShopOrderList(pageIndex, pageSize, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                OrderList mode = response.getData(OrderList.class);
                List<OrderList.OrderInfo> orders = mode.getDataList();
                // Checks the fragment's pageIndex field, not the argument, to tell a refresh from
                // a load-more; page 1 replaces the list.
                if (ShopOrderListFragment.this.pageIndex == 1) {
                    items.clear();
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                // An empty first page shows the no-data view, while an empty later page only stops
                // further loading.
                if (orders.size() == 0) {
                    if (ShopOrderListFragment.this.pageIndex == 1) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataImage.setImageResource(R.drawable.default_order_list_nodata);
                        noDataText.setText(getString(R.string.order_list_nodata));
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                // Appends after the branch above, so on page 1 the list holds only the new orders.
                items.addAll(orders);
                adapter.notifyDataSetChanged();
                // Posted on success and on failure so that the order tab badge is rechecked each
                // time.
                EventBus.getDefault().post(new RefreshOrderTabRedDotEvent());
            }

            @Override
            public void onReqFailed(JsonResponse response, String errMsg) {
                // Keeps the items already shown and ends only the loading state that was in
                // progress.
                if (ShopOrderListFragment.this.pageIndex == 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                ToastUtils.show(errMsg);
                EventBus.getDefault().post(new RefreshOrderTabRedDotEvent());
            }
        });
    }

    /**
     * Body of onClick, run only when SingleClickAspect lets the click through; only the view with
     * id tvRightContent acts, opening the refund list.
     */
    static final void handleRightClick(ShopOrderListFragment fragment, View v, JoinPoint point) {
        if (v.getId() == R.id.tvRightContent) {
            fragment.startPage(RefundListActivity.class, null);
        }
    }

    /**
     * Bundles this fragment, the view and a new join point into a ClickClosure and hands it to the
     * aspect's aroundClick.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, v, point};
            // The array order {fragment, view, join point} must match the casts in
            // ClickClosure.run.
            aspect.aroundClick(new ShopOrderListFragment.ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged even when
        // it is checked.
        throw (T) thrown;
    }

    /**
     * Holds the image view of one thumbnail slot in the multi-goods group.
     */
    private class OrderMoreItemHolder {
        private ImageView image;
    }

    /**
     * Holds the onClick arguments so the aspect can go on into handleRightClick.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // Slots 0, 1 and 2 are the fragment, the view and the join point, in the order onClick
            // stored them.
            Object[] state = this.state;
            ShopOrderListFragment.handleRightClick((ShopOrderListFragment) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    /**
     * Static, so it keeps a reference to its holder and reaches the fragment through
     * holder.getFragment().
     */
    static class RowClickListener implements View.OnClickListener {
        // Join point of onClick, used by the single-click aspect
        private static JoinPoint.StaticPart onClickStaticPart = null;
        /**
         * One listener per holder; it reads orderId and position at tap time, not when it is
         * created.
         */
        final ShopOrderListFragment.OrderListHolder holder;

        static {
            initStaticParts();
        }

        /**
         * Builds the same kind of join-point metadata as the fragment, here for this listener's
         * onClick.
         */
        private static void initStaticParts() {
            Factory factory = new Factory("ShopOrderListFragment.java", ShopOrderListFragment.RowClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.fragment.ShopOrderListFragment$RowClickListener", "android.view.View", "view", "", "void"), 357);
        }

        RowClickListener(ShopOrderListFragment.OrderListHolder holder) {
            this.holder = holder;
        }

        /**
         * Goes through SingleClickAspect the way the fragment's onClick does, and ends in
         * handleClick.
         */
        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] args = {this, view, point};
                aspect.aroundClick(new ShopOrderListFragment.RowClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        /**
         * Dispatches on the tapped view's id: cancel and delete first ask for confirmation,
         * logistics and details open pages with the order id, pay and cart use the order from the
         * tag, and remind only shows a toast.
         */
        static final void handleClick(ShopOrderListFragment.RowClickListener listener, View view, JoinPoint point) {
            ShopOrderListFragment fragment = listener.holder.getFragment();
            Bundle bundle;
            Bundle bundle1;
            OrderList.OrderInfo order;
            switch (view.getId()) {
                case R.id.btnCancelOrder:
                    TipsDialog.create(fragment.getActivity(), fragment.getString(R.string.dialog_cancel_order), "", fragment.getString(R.string.enter), fragment.getString(R.string.cancel), new ShopOrderListFragment.CancelOrderConfirmListener(listener)).show();
                    return;
                case R.id.btnDelOrder:
                    TipsDialog.create(fragment.getActivity(), fragment.getString(R.string.dialog_delete_order_title), fragment.getString(R.string.dialog_delete_order_content), fragment.getString(R.string.enter), fragment.getString(R.string.cancel), new ShopOrderListFragment.DeleteOrderConfirmListener(listener)).show();
                    return;
                case R.id.btnLookLogistics:
                    bundle = new Bundle();
                    bundle.putInt("orderId", listener.holder.orderId);
                    fragment.startPage(LogisticsActivity.class, bundle);
                    return;
                case R.id.btnPay:
                    // The tag is the OrderInfo that bindViewHolder put on btnPay.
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

    /**
     * On confirm it cancels the holder's current order, then reloads the list from page 1 so the
     * new status shows.
     */
    static class CancelOrderConfirmListener implements TipsDialog.onDialogListener {
        final ShopOrderListFragment.RowClickListener listener;

        CancelOrderConfirmListener(ShopOrderListFragment.RowClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onYes() {
            // Any failure only shows the server message, and the list is not changed.
            InterfaceAPI.getInstance().cancelOrder(listener.holder.orderId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse jsonResponse) {
                    ToastUtils.show("取消成功");
                    listener.holder.getFragment().recyclerView.refresh();
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String errMsg) {
                    ToastUtils.show(errMsg);
                }
            });
        }

        @Override
        public void onNo() {
        }
    }

    /**
     * On confirm it deletes the holder's current order on the server and removes it from the local
     * list.
     */
    static class DeleteOrderConfirmListener implements TipsDialog.onDialogListener {
        final ShopOrderListFragment.RowClickListener listener;

        DeleteOrderConfirmListener(ShopOrderListFragment.RowClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onYes() {
            // Taken by position now, before the request; the object reference, not the index, is
            // what gets removed later.
            final Object order = listener.holder.getFragment().items.get(listener.holder.position);
            InterfaceAPI.getInstance().deleteOrder(listener.holder.orderId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse jsonResponse) {
                    ToastUtils.show("删除成功");
                    // On success the order captured when the delete was confirmed is removed locally,
                    // without reloading. On failure the list is left unchanged.
                    listener.holder.getFragment().items.remove(order);
                    listener.holder.getFragment().adapter.notifyDataSetChanged();
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String errMsg) {
                    ToastUtils.show(errMsg);
                }
            });
        }

        @Override
        public void onNo() {
        }
    }

    /**
     * Holds the row click arguments so the aspect can go on into RowClickListener.handleClick.
     */
    public static class RowClickClosure extends AroundClosure {
        public RowClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // Slots hold the listener, the tapped view and the join point, in the order
            // RowClickListener.onClick packed them.
            Object[] state = this.state;
            ShopOrderListFragment.RowClickListener.handleClick((ShopOrderListFragment.RowClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

/*
 * Shows one order's details, loaded by the id passed in the launching intent, and offers the
 * actions that the order's status allows. onResume reloads the order every time the screen
 * returns. bindOrderDetail then sets the texts, time rows and button visibility from the status
 * code, and hands the goods area to bindConsultantView or bindGoodsInfo depending on the
 * consultant flag. An unpaid order (status 0) gets a CountDownTimer counting to its close time;
 * that timer is cancelled on resume and on destroy. Button clicks pass through the
 * SingleClickAspect closure to handleClick, and successful payments, cancels and deletes post
 * EventBus events so other screens refresh.
 */
package com.ralnolio.familyhealth.ui.order;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;
import com.ralnolio.familyhealth.mode.event.ReloadWebViewUrl;
import com.ralnolio.familyhealth.mode.event.UpdateEnjoyService;
import com.ralnolio.familyhealth.mode.event.UpdateOrderListData;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.order.adapter.OrderDetailLogistInfoAdapter;
import com.ralnolio.familyhealth.ui.shop.ShoppingCartActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.PayManager;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.PayWaySelectDialog;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 订单id
     */
    public static final String ORDER_ID_KEY = "orderId";
    /**
     * Intent extra that picks the consultant-order flow. It decides which endpoints load and
     * delete the order and whether bindConsultantView or bindGoodsInfo fills the goods area, and
     * it is also passed on to LogisticsActivity and to the logistics adapter.
     */
    public static final String CONSULTANT_ORDER_KEY = "is_consultant_order";
    private RecyclerView logisticsRecycler;
    private OrderDetailLogistInfoAdapter logisticsAdapter;
    /**
     * Backing list handed to the logistics adapter's constructor in initViews.
     */
    private List<OrderDetailInfo.OrderLogistics> logisticsList = new ArrayList<>();
    private TextView consigneeNameText;
    private TextView consigneePhoneText;
    private TextView consigneeAddrText;
    private ImageView goodsImage;
    private TextView goodsNameText;
    private TextView goodsSpecificationText;
    private TextView goodsPartsText;
    private TextView goodsPriceText;
    private TextView quantityText;
    private TextView goodsAmountText;
    private ViewGroup goodsAmountLayout;
    private RelativeLayout orderTotalAmountLayout;
    private TextView orderTotalAmountText;
    private TextView transAmountText;
    private TextView actualPaymentText;
    private ViewGroup goodsInfoContainer;
    private TextView orderNoText;
    private TextView createTimeText;
    private LinearLayout payTimeLayout;
    private TextView payTimeText;
    private LinearLayout deliveryTimeLayout;
    private TextView deliveryTimeText;
    private LinearLayout signTimeLayout;
    private TextView signTimeText;
    private LinearLayout cancelTimeLayout;
    private TextView cancelTimeText;
    private LinearLayout refundTimeLayout;
    private TextView refundTimeText;
    private LinearLayout refusalTimeLayout;
    private TextView refusalTimeText;
    private LinearLayout refundReturnTimeLayout;
    private TextView refundReturnTimeText;
    private ViewGroup integralLayout;
    /**
     * 售后服务ID
     */
    private int refundOrderId;
    private TextView integralText;
    private TextView actualPaymentLabel;
    private ViewGroup transAmountLayout;
    private LinearLayout orderStatusLayout;
    private TextView cancelOrderButton;
    private TextView payButton;
    private TextView deleteOrderButton;
    private TextView lookLogisticsButton;
    private TextView refundButton;
    private TextView remindButton;
    private TextView shoppingCartButton;
    private ViewGroup waitPayLayout;
    private TextView waitPayText;
    private ViewGroup consultantPriceLayout;
    private TextView consultantPriceText;
    private ViewGroup itemGoodsInfoLayout;
    private ViewGroup priceCountLayout;
    /**
     * Created in initData with this activity's lifecycle; every payment started from showPayDialog
     * goes through it.
     */
    private PayManager payManager;
    private String lastPayWay;

    /**
     * Read once from the intent in initViews (0 when the extra is absent) and used by every
     * request and navigation on this screen.
     */
    private int orderId;
    private boolean consultantOrder;
    /**
     * Copied from the last loaded order; sent with addOrderToCart for orders that are not shop
     * orders.
     */
    private int buyNum;
    private String orderNo;
    private String imId;
    /**
     * 是否店铺订单
     */
    private boolean shopOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    protected void initData() {
        payManager = new PayManager(this, getLifecycle());
    }

    /**
     * Reads the intent extras and looks up every view; nothing is filled in until loadOrderDetail
     * runs from onResume.
     */
    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.order_details), "", true);
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with a bundle.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getInt(ORDER_ID_KEY, 0);
        consultantOrder = bundle.getBoolean(CONSULTANT_ORDER_KEY);

        statusText = findViewById(R.id.tvOrderStatus);
        validTimeText = findViewById(R.id.tvOrderValidTime);
        statusImage = findViewById(R.id.ivOrderStatus);
        logisticsRecycler = findViewById(R.id.rcLogistics);
        logisticsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // consultantOrder must already be read from the bundle at this point, because the adapter
        // takes it at construction.
        logisticsAdapter = new OrderDetailLogistInfoAdapter(this, logisticsList, consultantOrder);
        logisticsRecycler.setAdapter(logisticsAdapter);
        consigneeNameText = findViewById(R.id.tvConsigneeName);
        consigneePhoneText = findViewById(R.id.tvConsigneePhone);
        consigneeAddrText = findViewById(R.id.tvConsigneeAddr);
        goodsImage = findViewById(R.id.ivGoods);
        goodsNameText = findViewById(R.id.tvGoodsName);
        goodsSpecificationText = findViewById(R.id.tvGoodsSpecification);
        goodsPartsText = findViewById(R.id.tvGoodsParts);
        goodsPriceText = findViewById(R.id.tvGoodsPrice);
        quantityText = findViewById(R.id.tvQuantity);
        goodsAmountText = findViewById(R.id.tvGoodsAmount);
        goodsAmountLayout = findViewById(R.id.vgGoodsAmount);
        transAmountText = findViewById(R.id.tvTransAmount);
        actualPaymentText = findViewById(R.id.tvActualPayment);
        orderTotalAmountLayout = findViewById(R.id.rlOrderTotalAmount);
        // Forced visible here; bindOrderDetail sets its text and never hides it.
        orderTotalAmountLayout.setVisibility(View.VISIBLE);
        orderTotalAmountText = findViewById(R.id.tvOrderTotalAmount);
        actualPaymentLabel = findViewById(R.id.tvActualPaymentLabel);
        integralLayout = findViewById(R.id.vgOrderIntegral);
        integralText = findViewById(R.id.tvOrderIntegralAmount);
        goodsInfoContainer = findViewById(R.id.vgGoodsInfo);
        transAmountLayout = findViewById(R.id.vgTransAmount);

        orderNoText = findViewById(R.id.tvOrderNo);
        createTimeText = findViewById(R.id.tvCreateOrderTime);
        payTimeLayout = findViewById(R.id.llPayTime);
        payTimeText = findViewById(R.id.tvPayTime);
        deliveryTimeLayout = findViewById(R.id.llDeliveryTime);
        deliveryTimeText = findViewById(R.id.tvDeliveryTime);
        signTimeLayout = findViewById(R.id.llSigningTime);
        signTimeText = findViewById(R.id.tvSigningTime);
        cancelTimeLayout = findViewById(R.id.llCancelTime);
        cancelTimeText = findViewById(R.id.tvCancelTime);
        refundTimeLayout = findViewById(R.id.llRefundTime);
        refundTimeText = findViewById(R.id.tvRefundTime);
        refusalTimeLayout = findViewById(R.id.llRefusalTime);
        refusalTimeText = findViewById(R.id.tvRefusalTime);
        //退货时间
        refundReturnTimeLayout = findViewById(R.id.llRefundReturnTime);
        refundReturnTimeText = findViewById(R.id.tvRefundReturnTime);


        waitPayLayout = findViewById(R.id.vgWaitPay);
        waitPayText = findViewById(R.id.tvWaitPay);
        priceCountLayout = findViewById(R.id.vgPriceCount);
        consultantPriceLayout = findViewById(R.id.vgConsultantPrice);
        consultantPriceText = findViewById(R.id.tvConsultantPrice);
        itemGoodsInfoLayout = findViewById(R.id.vgItemGoodsInfo);

        orderStatusLayout = findViewById(R.id.llOrderStatus);
        cancelOrderButton = findViewById(R.id.btnCancelOrder);
        payButton = findViewById(R.id.btnPay);
        deleteOrderButton = findViewById(R.id.btnDelOrder);
        lookLogisticsButton = findViewById(R.id.btnLookLogistics);
        refundButton = findViewById(R.id.btnRefund);
        remindButton = findViewById(R.id.btnRemind);
        shoppingCartButton = findViewById(R.id.btnShoppingCart);
    }

    @Override
    protected void initListeners() {
        // Only the action buttons are registered here; goods rows and the consultant goods layout
        // get this listener later, during binding.
        payButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        deleteOrderButton.setOnClickListener(this);
        lookLogisticsButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        shoppingCartButton.setOnClickListener(this);
    }

    private TextView statusText;
    /**
     * Non-null only while a countdown for an unpaid order is running; onResume and onDestroy
     * cancel it and clear it.
     */
    private CountDownTimer countDownTimer;
    private TextView validTimeText;
    private ImageView statusImage;
    /**
     * Wall-clock millis recorded in bindOrderDetail just before the countdown starts; the timer
     * runs for close time minus this value.
     */
    private long loadTime;

    @Override
    protected void onResume() {
        super.onResume();
        // Cancel any running countdown before reloading. bindOrderDetail starts a new one for
        // unpaid orders, and a leftover timer would keep writing to validTimeText alongside it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        loadOrderDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Static join-point description, built once in the static initializer and reused for every
     * click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        // Describes onClick(View) as a method-execution join point for the click aspect.
        Factory factory = new Factory("OrderDetailsActivity.java", OrderDetailsActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.OrderDetailsActivity", "android.view.View",
                        "view", "", "void"), 253);
    }

    /**
     * Handles a click once OrderDetailsClickClosure.run is invoked, dispatching on the view id.
     * Cancel and delete first ask for confirmation in a TipsDialog, pay reads the OrderDetailInfo
     * that bindOrderDetail stored as the pay button's tag, and goods rows open their URL in the
     * web view.
     */
    static final void handleClick(OrderDetailsActivity activity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.btnCancelOrder:
                TipsDialog.create(activity, activity.getString(R.string.dialog_cancel_order), "", activity.getString(R.string.enter), activity.getString(R.string.cancel), new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        activity.cancelOrder();
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
                break;
            case R.id.btnPay:
                // The tag is set in bindOrderDetail, so this needs a completed load; the pay
                // button is only visible for status 0.
                activity.showPayDialog((OrderDetailInfo) view.getTag());
                break;
            case R.id.btnRemind:
                ToastUtils.show(activity.getString(R.string.order_remind_tips));
                break;
            case R.id.btnDelOrder:
                TipsDialog.create(activity, activity.getString(R.string.dialog_detele_order), activity.getString(R.string.dialog_delete_order_content), activity.getString(R.string.enter), activity.getString(R.string.cancel), new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        activity.deleteOrder();
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
                break;
            case R.id.btnLookLogistics:
                Bundle bundle = new Bundle();
                bundle.putInt(ORDER_ID_KEY, activity.orderId);
                bundle.putBoolean(CONSULTANT_ORDER_KEY, activity.consultantOrder);
                // Passes the same id and consultant flag so the logistics screen uses the matching
                // order type.
                activity.navigateTo(LogisticsActivity.class, bundle);
                break;
            case R.id.btnRefund:
                activity.onRefundClick(view);
                break;
            case R.id.btnShoppingCart:
                activity.onShoppingCartClick(view);
                break;
            case R.id.vgItemGoodsInfo:
                Object tag = view.getTag();
                // Shop-order goods rows carry an OrderListDetails tag, while the consultant goods
                // layout carries the whole OrderDetailInfo, so the tag type tells which one was
                // clicked.
                if (tag instanceof OrderDetailInfo.OrderListDetails) {
                    BaseWebViewActivity.start(activity, ((OrderDetailInfo.OrderListDetails) view.getTag()).getGoodsUrl(), "");
                } else if (tag instanceof OrderDetailInfo) {
                    // consultant orders have no detail page to open
                }
                break;
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // Builds the join point for this call and gives the aspect's aroundClick a closure
            // over (this, view, joinPoint). handleClick runs only when that closure is run.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect.aspectOf().aroundClick(new OrderDetailsClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the aspect, checked or not, is rethrown unchanged, because
            // onClick cannot declare checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rethrows any throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to T lets a checked throwable pass as unchecked. The method never
        // returns normally; callers write throw sneakyThrow(...) only to satisfy flow analysis.
        throw (T) throwable;
    }

    private void showPayDialog(OrderDetailInfo info) {
        // The dialog shows the order's pay amount. On submit the chosen method is stored on info
        // so the success listener can read it back after the asynchronous payment.
        PayWaySelectDialog.create(this, "￥" + AppUtils.formatAmount(info.getPayAmount()), new PayWaySelectDialog.OnDialogClickListener() {
            @Override
            public void onPaySubmit(final PayWaySelectDialog dialog, String method) {
                info.setLastPayWay(method);
                payManager.pay(method, info.getOrderNo(), createPayListener(dialog, info));
            }

            @Override
            public void onPayCancelled(PayWaySelectDialog dialog) {

            }
        }).show();
    }

    private PayManager.OnPayListener createPayListener(final PayWaySelectDialog dialog, final OrderDetailInfo info) {
        return new PayManager.OnPayListener() {
            @Override
            public void onPaySucceed() {
                // On success this posts the refresh events, schedules PaySucceedActivity and saves
                // the method under the pay_way preference key; on failure the dialog stays open.
                OrderDetailsActivity.this.onPaySuccess(info.getId(), info.getLastPayWay(), info.getPayAmount(), info.getIntegral());
                PreUtils.getInstance().putString("pay_way", info.getLastPayWay());
                dialog.dismiss();
            }

            @Override
            public void onPayFailed() {
                ToastUtils.show(getString(R.string.pay_fail));
            }
        };
    }

    /**
     * Posts UpdateOrderListData and UpdateEnjoyService for subscribers, then opens
     * PaySucceedActivity 500 ms later through BaseApplication's postDelayed, passing amount,
     * method, id and integral as the order reported them.
     */
    private void onPaySuccess(int orderId, String method, int amount, int integral) {
        EventBus.getDefault().post(new UpdateOrderListData());
        EventBus.getDefault().post(new UpdateEnjoyService());
        BaseApplication.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("orderAmount", amount);
                bundle.putString("method", method);
                bundle.putInt("orderId", orderId);
                bundle.putInt("integral", integral);
                navigateTo(PaySucceedActivity.class, bundle);
            }
        }, 500);
    }

    private void onRefundClick(View view) {
        Bundle bundle;
        // The tag is the refund status set in bindOrderDetail. 0 opens the refund application for
        // this order, 1 and 2 open the existing refund record by refundOrderId, and any other
        // value does nothing.
        switch ((int) view.getTag()) {
            case 0:
                //申请退款
                bundle = new Bundle();
                // Note the key here is order_id, not the orderId key this screen reads.
                bundle.putInt("order_id", orderId);
                navigateTo(RefundApplyActivity.class, bundle);
                break;
            case 1:
            case 2:
                //已申请退款、退款成功
                bundle = new Bundle();
                bundle.putInt("refund_order_id", refundOrderId);
                navigateTo(RefundDetailActivity.class, bundle);
                break;
        }
    }

    private void onShoppingCartClick(View view) {
        OrderDetailInfo orderDetailInfo = (OrderDetailInfo) view.getTag();
        // Shop orders are re-added item by item as goodsId/buyNum maps, so two order lines give a
        // two-entry list. Other orders are re-added by order id with the buy quantity from the
        // last load.
        if (orderDetailInfo.isShopOrder()) {
            List<HashMap<String, Object>> list = new ArrayList<>();
            for (OrderDetailInfo.OrderListDetails listDetails : orderDetailInfo.getOrderDetails()) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("goodsId", listDetails.getGoodId());
                hashMap.put("buyNum", listDetails.getNum());
                list.add(hashMap);
            }
            addShopOrderToCart(list);
        } else {
            addOrderToCart(orderId, buyNum);
        }
    }

    /**
     * First copies scalar fields into the activity, so later cart and refund clicks use the latest
     * load. It then sets the status header, countdown, amounts, time rows and buttons, and finally
     * hides the action bar if none of its buttons stayed visible. Button visibility is set from
     * the status here and may be overridden by bindConsultantView, so the action bar check has to
     * come last.
     */
    private void bindOrderDetail(OrderDetailInfo orderDetail) {
        imId = orderDetail.getImId();
        orderNo = orderDetail.getOrderNo();
        buyNum = orderDetail.getBuyNum();
        shopOrder = orderDetail.isShopOrder();
        lastPayWay = orderDetail.getLastPayWay();
        refundOrderId = orderDetail.getRefundServiceOrderId();

        int status = orderDetail.getStatus();

        // The valid-time line is shown only for status 0 (countdown) and status 7 (refund time).
        validTimeText.setVisibility((status == 0 || status == 7) ? View.VISIBLE : View.GONE);

        updateStatus(status);

        // Recorded before startCountDown, so the countdown length is measured from when the data
        // was bound.
        loadTime = System.currentTimeMillis();

        // Only unpaid orders count down; for other statuses the line holds the refund time, which
        // is only visible for status 7.
        if (orderDetail.getStatus() == 0) {
            startCountDown(orderDetail);
        } else {
            validTimeText.setText(orderDetail.getRefundTime());
        }
        consigneeNameText.setText(orderDetail.getReceiverName());
        consigneePhoneText.setText(orderDetail.getReceiverMobile());
        consigneeAddrText.setText(orderDetail.getReceiverAddress());

        transAmountText.setText("+￥" + AppUtils.formatAmount(orderDetail.getTotalFreight()));
        goodsAmountText.setText("￥" + AppUtils.formatAmount(orderDetail.getTotalAmount()));
        actualPaymentText.setText("￥" + AppUtils.formatAmount(orderDetail.getPayAmount()));
        // The total is goods amount plus freight, so 5000 and 800 are formatted as 5800 by
        // AppUtils.formatAmount; the paid amount comes separately from getPayAmount.
        orderTotalAmountText.setText("￥" + AppUtils.formatAmount(orderDetail.getTotalAmount() + orderDetail.getTotalFreight()));

        // The integral row appears only for a positive value; zero or a negative value hides it.
        if (orderDetail.getIntegral() > 0) {
            integralLayout.setVisibility(View.VISIBLE);
            integralText.setText(orderDetail.getIntegral() + getString(R.string.integral));
        } else {
            integralLayout.setVisibility(View.GONE);
        }

        orderNoText.setText(orderDetail.getOrderNo());
        createTimeText.setText(orderDetail.getCreatedTime());
        // Each time row is shown only when its timestamp is non-empty per StringUtils.isEmpty, but
        // its text is set either way.
        payTimeLayout.setVisibility(!StringUtils.isEmpty(orderDetail.getPaySuccessTime()) ? View.VISIBLE : View.GONE);
        payTimeText.setText(orderDetail.getPaySuccessTime());
        deliveryTimeLayout.setVisibility(!StringUtils.isEmpty(orderDetail.getDeliveryTime()) ? View.VISIBLE : View.GONE);
        deliveryTimeText.setText(orderDetail.getDeliveryTime());
        signTimeLayout.setVisibility(!StringUtils.isEmpty(orderDetail.getSignTime()) ? View.VISIBLE : View.GONE);
        signTimeText.setText(orderDetail.getSignTime());
        cancelTimeLayout.setVisibility(!StringUtils.isEmpty(orderDetail.getCancelTime()) ? View.VISIBLE : View.GONE);
        cancelTimeText.setText(orderDetail.getCancelTime());
        refusalTimeLayout.setVisibility(!StringUtils.isEmpty(orderDetail.getCustomerRefusalTime()) ? View.VISIBLE : View.GONE);
        refusalTimeText.setText(orderDetail.getCustomerRefusalTime());
        //退货时间
        refundReturnTimeLayout.setVisibility(!StringUtils.isEmpty(orderDetail.getCustomerRefusalReturnTime()) ? View.VISIBLE : View.GONE);
        refundReturnTimeText.setText(orderDetail.getCustomerRefusalReturnTime());
        //已退款
        refundTimeLayout.setVisibility(orderDetail.getStatus() == 7 ? View.VISIBLE : View.GONE);
        // The refund time row is shown only for status 7, whether or not this text is empty.
        refundTimeText.setText(orderDetail.getRefundTime());
        // Pay and cancel are offered only for status 0.
        payButton.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        cancelOrderButton.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        // Delete is offered for statuses 4, 5 and 7. Logistics is offered for 3, 4 and 5 unless
        // the goods are virtual, remind only for 2, and any refund status of 0 or more shows the
        // refund button.
        deleteOrderButton.setVisibility((status == 4 || status == 5 || orderDetail.getStatus() == 7) ? View.VISIBLE : View.GONE);
        //虚拟商品不显示{物流查询}
        lookLogisticsButton.setVisibility((!orderDetail.isVirtualVGoods() && (status == 3 || status == 4 || status == 5)) ? View.VISIBLE : View.GONE);
        refundButton.setVisibility(orderDetail.getRefundStatus() >= 0 ? View.VISIBLE : View.GONE);
        remindButton.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        // The cart button is hidden for every status.
        shoppingCartButton.setVisibility(View.GONE);

        payButton.setTag(orderDetail);
        // Text and tag both come from the refund status so onRefundClick can branch on the tag; a
        // status outside 0–2 gets empty text.
        refundButton.setText(getRefundStatusText(orderDetail.getRefundStatus()));
        refundButton.setTag(orderDetail.getRefundStatus());
        // The consultant binding runs after the generic button setup and hides several of those
        // buttons again.
        if (consultantOrder) {
            //详情界面，顾问订单和商品订单不同
            bindConsultantView(orderDetail);
        } else {
            bindGoodsInfo(orderDetail);
        }
        //是否隐藏TextView的容器
        orderStatusLayout.setVisibility(hasVisibleButton() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the pay, cancel, remind and refund buttons and the goods price rows whatever the
     * status, and shows the consultant price. The wait-pay row appears only when getPayNeedAmount
     * is above zero. The goods layout gets this listener with the whole order as its tag.
     */
    private void bindConsultantView(OrderDetailInfo orderDetail) {
        payButton.setVisibility(View.GONE);
        cancelOrderButton.setVisibility(View.GONE);
        remindButton.setVisibility(View.GONE);
        refundButton.setVisibility(View.GONE);
        waitPayLayout.setVisibility(orderDetail.getPayNeedAmount() <= 0 ? View.GONE : View.VISIBLE);
        priceCountLayout.setVisibility(View.GONE);
        goodsAmountLayout.setVisibility(View.GONE);
        transAmountLayout.setVisibility(View.GONE);

        consultantPriceLayout.setVisibility(View.VISIBLE);
        itemGoodsInfoLayout.setOnClickListener(this);
        itemGoodsInfoLayout.setTag(orderDetail);
        consultantPriceText.setText("￥" + AppUtils.formatAmount(orderDetail.getTotalAmount()));
        ImageUtils.loadImage(this, goodsImage, orderDetail.getImgUrl());
        goodsNameText.setText(orderDetail.getGoodsDesc());
        waitPayText.setText("￥" + AppUtils.formatAmount(orderDetail.getPayNeedAmount()));
    }

    /**
     * Sets the header text and icon for each status code. Codes -6, -3, -2 and 5 share the
     * cancelled look, and -4 and -5 share one icon with different text. Status 0 also relabels the
     * payment caption, and 6 and 7 retitle the toolbar. Any other code leaves the header as the
     * previous binding set it.
     */
    private void updateStatus(int status) {
        switch (status) {
            case -6:
            case -3:
            case -2:
            case 5:
                statusText.setText(getString(R.string.already_cancel));
                statusImage.setImageResource(R.drawable.details_cancel_order);
                break;
            case -4:
                statusText.setText(getString(R.string.customer_refusal));
                statusImage.setImageResource(R.drawable.details_refusal);
                break;
            case -5:
                statusText.setText(getString(R.string.refusal_return));
                statusImage.setImageResource(R.drawable.details_refusal);
                break;
            case 0:
                statusText.setText(getString(R.string.wait_for_pay));
                statusImage.setImageResource(R.drawable.details_wait_pay);
                actualPaymentLabel.setText(getString(R.string.need_pay));
                break;
            case 2:
                statusText.setText(getString(R.string.wait_for_send));
                statusImage.setImageResource(R.drawable.details_wait_send);
                break;
            case 3:
                statusText.setText(getString(R.string.wait_for_receve));
                statusImage.setImageResource(R.drawable.details_wait_receve);
                break;
            case 4:
                statusText.setText(getString(R.string.already_finish));
                statusImage.setImageResource(R.drawable.details_finish_order);
                break;
            case 6:
                setupToolbar("", getString(R.string.refund_details), "", true);
                statusText.setText(getString(R.string.refunding));
                statusImage.setImageResource(R.drawable.details_refunding);
                break;
            case 7:
                setupToolbar("", getString(R.string.refund_details), "", true);
                statusText.setText(getString(R.string.refunded));
                statusImage.setImageResource(R.drawable.details_refund_finish);
                break;
        }
    }

    /**
     * Scans the action bar's direct children and stops at the first VISIBLE one; an empty layout,
     * or one whose children are all GONE or INVISIBLE, gives false.
     */
    private boolean hasVisibleButton() {
        boolean hasVisible = false;
        for (int i = 0; i < orderStatusLayout.getChildCount(); i++) {
            if (orderStatusLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                hasVisible = true;
                break;
            }
        }
        return hasVisible;
    }

    /**
     * Delegates to AppUtils.formatPriceWithIntegral; every row in bindGoodsInfo passes the
     * order-level integral, not a per-item value.
     */
    private String formatPrice(int price, int integral) {
        return AppUtils.formatPriceWithIntegral(this, price, integral);
    }

    /**
     * Has two layouts. Without a detail list, the single goods view shows the unit price (total
     * divided by buy count, at least 1), quantity, image and spec text. With a list, one row is
     * inflated per item into the container.
     */
    private void bindGoodsInfo(OrderDetailInfo orderDetail) {
        if (orderDetail.getOrderDetails() == null || orderDetail.getOrderDetails().isEmpty()) {
            // Integer division truncates, e.g. 1000 / 3 gives 333 before formatting.
            goodsPriceText.setText("￥" + AppUtils.formatAmount(orderDetail.getTotalAmount() / Math.max(orderDetail.getBuyNum(), 1)));
            quantityText.setText("x" + orderDetail.getBuyNum());
            ImageUtils.loadImage(this, goodsImage, orderDetail.getImgUrl());
            goodsNameText.setText(orderDetail.getGoodsDesc());
            List<HashMap<String, Object>> propertyValues = orderDetail.getPropertyValues(); // 属性

            // Entries keyed 配件 go to the parts line, a later one overwriting an earlier one. All
            // other values are joined with ';' and the trailing separator is dropped, so Red and
            // XL give Red;XL.
            if (propertyValues != null && propertyValues.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (HashMap<String, Object> hashMap : propertyValues) {
                    for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                        if (entry.getKey().equals("配件")) {
                            goodsPartsText.setText("配件：" + entry.getValue());
                        } else {
                            builder.append(entry.getValue()).append(";");
                        }
                    }
                }

                if (builder.length() > 0) {
                    String servicesString = builder.substring(0, builder.length() - 1);
                    goodsSpecificationText.setText(servicesString);
                }
            }
        } else {
            // Cleared first because onResume reloads on every return; without this each reload
            // would append a duplicate set of rows.
            goodsInfoContainer.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            for (int i = 0; i < orderDetail.getOrderDetails().size(); i++) {
                final OrderDetailInfo.OrderListDetails orderListDetails = orderDetail.getOrderDetails().get(i);
                View view = layoutInflater.inflate(R.layout.item_order_goods_info, goodsInfoContainer, false);
                // Only shop-order rows are clickable; the item itself is the tag, so handleClick
                // can open its goods URL.
                if (orderDetail.isShopOrder()) {
                    view.setOnClickListener(this);
                    view.setTag(orderListDetails);
                }
                TextView goodsNameText = view.findViewById(R.id.tvGoodsName);
                TextView goodsPriceText = view.findViewById(R.id.tvGoodsPrice);
                TextView quantityText = view.findViewById(R.id.tvQuantity);
                ImageView goodsImage = view.findViewById(R.id.ivGoods);
                goodsInfoContainer.addView(view);
                goodsPriceText.setText(formatPrice(orderListDetails.getPrice(), orderDetail.getIntegral()));
                quantityText.setText("x" + orderListDetails.getNum());
                ImageUtils.loadImage(this, goodsImage, orderListDetails.getImgUrl());
                goodsNameText.setText(orderListDetails.getGoodsName());
            }
        }
    }

    /**
     * Parses the close time as yyyy-MM-dd HH:mm:ss in the default time zone and counts down from
     * close time minus loadTime, ticking once a second. If parsing throws ParseException, endTime
     * stays 0 and the timer is still started.
     */
    private void startCountDown(OrderDetailInfo orderDetail) {
        long endTime = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            endTime = simpleDateFormat.parse(orderDetail.getCloseTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        countDownTimer = new CountDownTimer(endTime - loadTime, 1000) {
            @Override
            public void onTick(long l) {
                // Splits the remaining millis into days, hours, minutes and seconds, then folds
                // days into hours: 90061000 ms is 1 d 1 h 1 min 1 s, shown as 25:01:01.
                long day = l / (24 * 60 * 60 * 1000);
                long hour = (l - (day * 24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                long minute = (l - (day * 24 * 60 * 60 * 1000) - (hour * 60 * 60 * 1000)) / (60 * 1000);
                long second = (l - (day * 24 * 60 * 60 * 1000) - (hour * 60 * 60 * 1000) - (minute * 60 * 1000)) / 1000;
                hour += day * 24;

                // Values of 9 or less get a leading zero; hours above 99 simply show three digits.
                validTimeText.setText("订单将于" + (hour <= 9 ? "0" + hour : hour) + ":" + (minute <= 9 ? "0" + minute : minute)
                        + ":" + (second <= 9 ? "0" + second : second) + "后关闭");
            }

            @Override
            public void onFinish() {
                // When the count ends, the line shows the absolute close time instead; the order
                // is not reloaded.
                countDownTimer.cancel();
                validTimeText.setText("订单将于" + orderDetail.getCloseTime() + "后关闭");
            }
        };
        countDownTimer.start();
    }

    /**
     * Picks the consultant or normal endpoint by consultantOrder. Both success paths bind the same
     * OrderDetailInfo type and refresh the logistics list. Both failure paths only hide the loader
     * and show a toast, leaving the previous binding on screen.
     */
    private void loadOrderDetail() {
        showLoading();
        if (!consultantOrder) {
            InterfaceAPI.getInstance().getOrderDetail(orderId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    hideLoading();
                    OrderDetailInfo orderDetailInfo = result.getData(OrderDetailInfo.class);
                    bindOrderDetail(orderDetailInfo);
                    logisticsAdapter.updateLogistics(orderDetailInfo.getOrderLogisticsTraceVos(), orderId);
                }

                @Override
                public void onReqFailed(JsonResponse result, String errString) {
                    hideLoading();
                    ToastUtils.show(errString);
                }
            });
        } else {
            InterfaceAPI.getInstance().getConsultantOrderDetail(orderId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    hideLoading();
                    OrderDetailInfo orderDetailInfo = result.getData(OrderDetailInfo.class);
                    bindOrderDetail(orderDetailInfo);
                    logisticsAdapter.updateLogistics(orderDetailInfo.getOrderLogisticsTraceVos(), orderId);
                }

                @Override
                public void onReqFailed(JsonResponse result, String errString) {
                    hideLoading();
                    ToastUtils.show(errString);
                }
            });
        }
    }

    /**
     * Called from the confirmation dialog. On success it notifies order lists and reloads this
     * screen so the new status is bound; on failure it only shows a toast.
     */
    final void cancelOrder() {
        InterfaceAPI.getInstance().cancelOrder(orderId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                EventBus.getDefault().post(new UpdateOrderListData());
                ToastUtils.show("取消成功");
                loadOrderDetail();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errString) {
                ToastUtils.show(errString);
            }
        });
    }

    /**
     * Uses the consultant or the normal delete endpoint. On success it posts UpdateOrderListData
     * and finishes the activity; on failure it only shows a toast.
     */
    final void deleteOrder() {
        if (consultantOrder) {
            InterfaceAPI.getInstance().deleteConsultantOrder(orderId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    EventBus.getDefault().post(new UpdateOrderListData());
                    ToastUtils.show("删除成功");
                    finish();
                }

                @Override
                public void onReqFailed(JsonResponse result, String errString) {
                    ToastUtils.show(errString);
                }
            });
        } else {
            InterfaceAPI.getInstance().deleteOrder(orderId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    EventBus.getDefault().post(new UpdateOrderListData());
                    ToastUtils.show("删除成功");
                    finish();
                }

                @Override
                public void onReqFailed(JsonResponse result, String errString) {
                    ToastUtils.show(errString);
                }
            });
        }
    }

    /***
     * 将订单的商品添加进购物车
     *
     * @param orderId 订单ID
     * @param buyNum  需要购买的商品数量
     */
    private void addOrderToCart(int orderId, int buyNum) {
        // On success offers a jump to the cart and posts ReloadWebViewUrl; on failure hides the
        // loader and shows the error.
        showLoading();
        InterfaceAPI.getInstance().addOrderToShoppingCart(orderId, buyNum, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                showShoppingCartDialog();
                EventBus.getDefault().post(new ReloadWebViewUrl());
            }

            @Override
            public void onReqFailed(JsonResponse result, String errString) {
                hideLoading();
                ToastUtils.show(errString);
            }
        });
    }

    /***
     * 将店铺订单的商品列表添加进购物车
     *
     * @param goodsList 订单商品列表
     */
    private void addShopOrderToCart(List<HashMap<String, Object>> goodsList) {
        // Same success and failure handling as addOrderToCart, but sends the explicit goods list
        // instead of an order id.
        showLoading();
        InterfaceAPI.getInstance().addGoodsToShoppingCart(goodsList, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                showShoppingCartDialog();
                EventBus.getDefault().post(new ReloadWebViewUrl());
            }

            @Override
            public void onReqFailed(JsonResponse result, String errString) {
                hideLoading();
                ToastUtils.show(errString);
            }
        });
    }

    /**
     * Yes opens ShoppingCartActivity; no just closes the dialog.
     */
    private void showShoppingCartDialog() {
        TipsDialog.create(this, getString(R.string.dialog_shopping_cart_title), "", getString(R.string.dialog_jump_shopping_cart), getString(R.string.dialog_jump_not_now), new TipsDialog.onDialogListener() {
            @Override
            public void onYes() {
                ShoppingCartActivity.start(OrderDetailsActivity.this);
            }

            @Override
            public void onNo() {
            }
        }).show();
    }

    /**
     * Maps refund status 0, 1 and 2 to the refund button labels; any other value gives an empty
     * string.
     */
    private String getRefundStatusText(int status) {
        switch (status) {
            case 0:
                return "申请退款";
            case 1:
                return "已申请退款";
            case 2:
                return "退款成功";
            default:
                return "";
        }
    }

}

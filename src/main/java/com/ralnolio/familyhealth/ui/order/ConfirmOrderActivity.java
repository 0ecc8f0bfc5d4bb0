/*
 * Shows an order confirmation screen for one item passed in as JSON or for cart items passed as
 * ids, then creates the order and drives payment. initData picks the path: the single-item path
 * fills fixed views through loadPreGoods, and the cart path inflates one row per item through
 * loadOrderConfirm. Both paths also load the receiver address. Each path fills orderGoodsList and
 * totalPayAmount, which submitOrder and the pay dialog read later. After createShopOrder succeeds,
 * orderCreated makes later submits reopen the pay dialog instead of creating another order, and
 * PayManager's callbacks lead to the success screen or a retry dialog.
 */
package com.ralnolio.familyhealth.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.ConfirmOrderInfo;
import com.ralnolio.familyhealth.mode.CreateShopOrderInfo;
import com.ralnolio.familyhealth.mode.OrderConfirmInfo;
import com.ralnolio.familyhealth.mode.OrderExceptionBean;
import com.ralnolio.familyhealth.mode.PreGoodsBean;
import com.ralnolio.familyhealth.mode.ReceiveAddrInfo;
import com.ralnolio.familyhealth.mode.event.ReceiveAddrEvent;
import com.ralnolio.familyhealth.mode.event.UpdateEnjoyService;
import com.ralnolio.familyhealth.mode.event.UpdateOrderListData;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.JsonUtil;
import com.ralnolio.familyhealth.utils.PayManager;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.PayWaySelectDialog;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener, PayManager.OnPayListener {

    public static final String EXTRA_ORDER_ID = "orderId";
    /**
     * Extras key whose value is a JSON string of ConfirmOrderInfo; when it parses to a non-null
     * object, initData takes the single-item path.
     */
    public static String EXTRA_CONFIRM_ORDER_INFO = "confirmOrderInfo";
    // 微信支付
    public static final String PAY_WAY_WX = "WX_APP";
    // 支付宝支付
    public static final String PAY_WAY_ALIPAY = "ALIPAY_MOBILE";

    private RelativeLayout receiverInfoLayout;
    private TextView receiverNameView;
    private TextView receiverPhoneView;
    private TextView receiverAddrView;
    private TextView addAddrView;
    private ImageView goodsImageView;
    private TextView goodsNameView;
    private TextView goodsSpecificationView;
    private TextView goodsPartsView;
    private TextView goodsPriceView;
    private TextView quantityView;
    private TextView goodsAmountView;
    private TextView transAmountView;
    private TextView integralView;
    private TextView goodsNumTotalView;
    private TextView totalAmountView;

    /**
     * 商品详情布局
     */
    private ViewGroup goodsInfoContainer, itemGoodsInfoContainer;

    /**
     * 提交订单 确认支付
     */
    private Button submitOrderButton;

    /**
     * 确认订单中的详情数据
     */
    private ConfirmOrderInfo confirmOrderInfo;

    /**
     * 商品种类数量、商品数量、首个订单Id、商品Id
     */
    private int goodsCount, goodsNum, firstOrderId, goodId;
    /**
     * isShoppingMallOrder is handed to PayManager.pay. isMoreOrder is true when createShopOrder
     * returned more than one order, and it decides whether cancelling or paying later opens the
     * order list or one order's details.
     */
    private boolean isShoppingMallOrder, isMoreOrder;
    /**
     * 父订单编号
     */
    private String parentOrderNo;

    /**
     * 购物车中的商品id
     */
    private int[] goodsIds;

    //支付
    private int totalPayAmount, deductIntegralAmount, exgIntegral;
    /**
     * Set only after a successful createShopOrder. While it is true, submitOrder skips creation
     * and just reopens the pay dialog, so a retry after a cancelled or failed payment reuses
     * parentOrderNo.
     */
    private boolean orderCreated;
    /**
     * Pay way last chosen in the pay dialog, forwarded to the success screen and stored under
     * pay_way; it stays null until the dialog has been submitted once.
     */
    private String selectedPayWay;
    /**
     * Built in initViews with this activity's lifecycle; results come back through onPaySucceed
     * and onPayFailed because this activity is passed as the listener.
     */
    private PayManager payManager;

    /**
     * 集合 临时存放订单商品
     */
    private List<ConfirmOrderInfo.OrderDetailBos> orderDetailList = new ArrayList<>();
    /**
     * Request body for createShopOrder, one map per item with keys goodId and buyNum. The
     * single-item path adds exactly one entry in initData, and the cart path adds one per order
     * detail in bindOrderGroup.
     */
    private List<HashMap<String, Object>> orderGoodsList = new ArrayList<>();

    /***
     * 购物车中商品直接提交订单
     * @param context
     * @param goodsIds
     */

    public static void launch(Context context, int[] goodsIds) {
        // Passes only the cart ids, under the same goods_ids key that initData reads back to set
        // fromCart.
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("goods_ids", goodsIds);
        context.startActivity(intent);
    }

    /**
     * 从购物车到确认订单 false
     */
    private boolean fromCart = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_order;
    }

    @Override
    protected void initData() {
        // With no extras at all, both confirmOrderInfo and goodsIds stay null, so the else branch
        // below runs and loadOrderConfirm sends an empty id string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            confirmOrderInfo = JsonUtil.fromJson(bundle.getString(EXTRA_CONFIRM_ORDER_INFO), ConfirmOrderInfo.class);
            // A non-null id array marks a cart checkout; fromCart later selects the 1/0 flag sent
            // to createShopOrder and which quantity each row shows.
            goodsIds = getIntent().getIntArrayExtra("goods_ids");
            // 存在购物车中进入 购物车直接下订单确认
            fromCart = goodsIds == null ? false : true;
            // Cart checkout always counts as a shopping-mall order. A mall ConfirmOrderInfo also
            // sets this below.
            isShoppingMallOrder = fromCart;
        }

        // The single-item path overrides the cart-derived mall flag with the value from
        // ConfirmOrderInfo and uses the fixed goods views. The cart path fills goodsInfoContainer
        // from the server instead.
        if (confirmOrderInfo != null) {
            // 商城商品与服务（H5 buyService）都是单个商品下单
            // A single goods item is entered into orderGoodsList here, because
            // loadPreGoods does not add to that list.
            isShoppingMallOrder = confirmOrderInfo.isShoppingMall();
            goodId = confirmOrderInfo.getGoodId();
            goodsNum = confirmOrderInfo.getGoodNum();
            HashMap<String, Object> goodsMap = new HashMap<>();
            //商品id
            goodsMap.put("goodId", goodId);
            //商品购买数量
            goodsMap.put("buyNum", goodsNum);
            //加入集合中
            orderGoodsList.add(goodsMap);
            // 加载订单详情
            loadPreGoods(goodsNum, goodId);
            // 加载默认地址
            loadDefaultAddress();
        } else {
            //默认收货地址
            loadDefaultAddress();
            // 根据商品id 获取确认订单信息
            loadOrderConfirm(goodsIds);
        }
    }

    @Override
    protected void initViews() {
        // Views must be looked up here before any network callback writes to them, because
        // initData's requests update these fields when they finish.
        setupToolbar("", getString(R.string.confirm_order), "", true);
        receiverInfoLayout = findViewById(R.id.rlReceiverInfo);
        receiverNameView = findViewById(R.id.tvReceiver);
        receiverPhoneView = findViewById(R.id.tvReceiverPhone);
        receiverAddrView = findViewById(R.id.tvReceiverAddr);
        addAddrView = findViewById(R.id.tvAddAddr);
        goodsImageView = findViewById(R.id.ivGoods);
        goodsNameView = findViewById(R.id.tvGoodsName);
        goodsSpecificationView = findViewById(R.id.tvGoodsSpecification);
        goodsPartsView = findViewById(R.id.tvGoodsParts);
        goodsPriceView = findViewById(R.id.tvGoodsPrice);
        quantityView = findViewById(R.id.tvQuantity);
        goodsAmountView = findViewById(R.id.tvGoodsAmount);
        transAmountView = findViewById(R.id.tvTransAmount);
        integralView = findViewById(R.id.tvIntegral);
        goodsNumTotalView = findViewById(R.id.tvGoodsNumTotal);
        goodsInfoContainer = findViewById(R.id.vgGoodsInfo);
        itemGoodsInfoContainer = findViewById(R.id.vgItemGoodsInfo);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        submitOrderButton = findViewById(R.id.btnSubmitOrder);
        payManager = new PayManager(this, getLifecycle());
    }

    @Override
    protected void initListeners() {
        receiverInfoLayout.setOnClickListener(this);
        submitOrderButton.setOnClickListener(this);
    }

    /**
     * EventBus 回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveddr(ReceiveAddrEvent event) {
        //更新数据逻辑
        if (!StringUtils.isEmpty(event.receiverAddrInfo)) {
            // A non-empty address JSON replaces the displayed receiver directly. An empty one
            // falls back to reloading the server's address list.
            addAddrView.setVisibility(View.GONE);
            ReceiveAddrInfo receiveAddrInfo = JsonUtil.fromJson(event.receiverAddrInfo, ReceiveAddrInfo.class);
            receiverNameView.setText(receiveAddrInfo.getReceiver());
            // Area and street are joined with no separator, matching how loadDefaultAddress builds
            // the same text.
            receiverAddrView.setText(receiveAddrInfo.getArea() + receiveAddrInfo.getAddress());
            receiverPhoneView.setText(receiveAddrInfo.getMobile());
        } else {
            //没有添加任何地址，重新获取默认地址
            loadDefaultAddress();
        }
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlReceiverInfo:
                // 收货地址
                BaseWebViewActivity.start(this, "https://api.shop.example/order/#/addressManage", getString(R.string.receive_address));
                break;
            case R.id.btnSubmitOrder:
                // The receiver data is read back from the views, so whatever loadDefaultAddress or
                // onReceiveddr last displayed is submitted, including empty strings when the user
                // has no address.
                String receiver = receiverNameView.getText().toString().trim();
                String phone = receiverPhoneView.getText().toString().trim();
                String address = receiverAddrView.getText().toString().trim();
                //商城订单、服务订单
                submitOrder(receiver, phone, address);
                break;
        }
    }

    /**
     * 默认收货地址
     */
    private void loadDefaultAddress() {
        InterfaceAPI.getInstance().getReceiveAddrList(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                List<ReceiveAddrInfo> receiveAddrInfoList = response.getData(new TypeToken<List<ReceiveAddrInfo>>() {
                });
                // The add-address prompt is shown only when the list is empty.
                addAddrView.setVisibility(receiveAddrInfoList.size() > 0 ? View.GONE : View.VISIBLE);
                if (receiveAddrInfoList.size() > 0) {
                    // The first entry flagged as default wins; if none is flagged, the first entry
                    // in the list is used.
                    boolean isMatch = false;
                    for (ReceiveAddrInfo info : receiveAddrInfoList) {
                        if (info.isDefault()) {
                            receiverNameView.setText(info.getReceiver());
                            receiverAddrView.setText(info.getArea() + info.getAddress());
                            receiverPhoneView.setText(info.getMobile());
                            isMatch = true;
                            break;
                        }
                    }
                    //如果没有默认地址，选中列表中第一条地址
                    if (!isMatch) {
                        receiverNameView.setText(receiveAddrInfoList.get(0).getReceiver());
                        receiverAddrView.setText(receiveAddrInfoList.get(0).getArea() + receiveAddrInfoList.get(0).getAddress());
                        receiverPhoneView.setText(receiveAddrInfoList.get(0).getMobile());
                    }
                } else {
                    // Clearing the fields means a later submit sends empty receiver, phone and
                    // address.
                    receiverNameView.setText("");
                    receiverAddrView.setText("");
                    receiverPhoneView.setText("");
                }
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * 提交订单 地址信息传递后台
     */
    private void submitOrder(String name, String phone, String address) {
        //已创建订单
        if (orderCreated) {
            // The order already exists, so only payment is retried, against the same parentOrderNo
            // and totalPayAmount.
            showPayWayDialog();
            return;
        }
              //提交购物订单
              showLoading();
              // The flag is 1 for a cart checkout and 0 for a single item; orderGoodsList must
              // already have been filled by initData or bindOrderGroup.
              InterfaceAPI.getInstance().createShopOrder(name, phone, address, fromCart ? 1 : 0, orderGoodsList, new ReqCallBack<String>() {
              @Override
              public void onReqSuccess(JsonResponse response) {
              hideLoading();
              CreateShopOrderInfo data = response. getData(CreateShopOrderInfo.class);
              // The server may split the purchase into several orders. The parent number is what
              // gets paid, and the first order's id is used for the single-order details and
              // success screens.
              isMoreOrder = data.getOrders().size() > 1;
              parentOrderNo = data.getParentOrderNo();
              firstOrderId = data.getOrders().get(0).getId();
              // A free order skips the pay dialog and goes straight to the success screen; no pay
              // way has been chosen at this point.
              if (data.isFreeOrder()) {
              navigateToPaySucceed(selectedPayWay);
              } else {
              showPayWayDialog();
              }
              // Set only in the success branch, so after a failure the next tap tries to create
              // the order again.
              orderCreated = true;
              }

              @Override
              public void onReqFailed(JsonResponse response, String errorMsg) {
              hideLoading();
              try {
              // On failure the response data is read as a list of per-item problems; any parse
              // exception falls through to the generic toast in the catch below.
              List<OrderExceptionBean> exceptionBeans = response.getData(new TypeToken<List<OrderExceptionBean>>() {});
              // Item-level marking happens only for code 020 with a non-empty list; any other code
              // or an empty list gets the plain error message.
              if (exceptionBeans == null || exceptionBeans. isEmpty() || !response. getCode().equals("020")) {
              ToastUtils.show(errorMsg);
              } else {
              //单个商品购物车提交订单异常
              showOrderExceptions(exceptionBeans);
              // Besides marking the row, the first problem's message is also shown as a toast.
              OrderExceptionBean exceptionBean = exceptionBeans.get(0);
              ToastUtils.show(exceptionBean.getMsg());
              }
              } catch (Exception e) {
              ToastUtils.show(errorMsg);
              }

              }
              });

    }

    private void showOrderExceptions(List<OrderExceptionBean> exceptionBeans) {
        // Stops at the first problem whose goods id matches a row, so at most one row gets a
        // visible tip even when several items failed.
        for (int es = 0; es < exceptionBeans.size(); es++) {
            OrderExceptionBean exceptionBean = exceptionBeans.get(es);
            View itemView = findGoodsItemView(exceptionBean.getGoodsId());
            if (itemView != null) {
                TextView tvTips = itemView.findViewById(R.id.tvGoodsTips);
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(exceptionBean.getMsg());
                break;
            }
        }
    }

    private View findGoodsItemView(int id) {
        for (int gi = 0; gi < goodsInfoContainer.getChildCount(); gi++) {
            // Each child of goodsInfoContainer is an inflated confirm_order_goods_info group,
            // whose vgItemGoodsInfoBox holds the item rows tagged by bindGoodsItem.
            ViewGroup group = goodsInfoContainer.getChildAt(gi).findViewById(R.id.vgItemGoodsInfoBox);
            for (int i = 0; i < group.getChildCount(); i++) {
                View itemView = group.getChildAt(i);
                // Row tags are the goods ids set in bindGoodsItem; a match returns that row, and
                // no match in any group returns null.
                int tag = (int) itemView.getTag();
                if (tag == id) {
                    return itemView;
                }

            }
        }
        return null;
    }

    private void showPayWayDialog() {
        // The displayed amount is totalPayAmount as last set by loadOrderConfirm or loadPreGoods.
        PayWaySelectDialog.create(this, "￥" + AppUtils.formatPrice(totalPayAmount), new PayWaySelectDialog.OnDialogClickListener() {
            @Override
            public void onPaySubmit(PayWaySelectDialog dialog, String payWay) {
                selectedPayWay = payWay;
                payManager.pay(payWay, parentOrderNo, isShoppingMallOrder, ConfirmOrderActivity.this);
            }

            @Override
            public void onPayCancelled(PayWaySelectDialog dialog) {
                // One order opens that order's details by firstOrderId; several orders open the
                // order list, since no single id fits them all.
                if (isMoreOrder) {
                    navigateAndFinish(MyOrderListActivity.class, null);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("orderId", firstOrderId);
                    navigateAndFinish(OrderDetailsActivity.class, args);
                }
            }

        }).show();
    }

    @Override
    public void onPaySucceed() {
        //支付成功
        navigateToPaySucceed(selectedPayWay);
    }

    @Override
    public void onPayFailed() {
        //支付失败 再次支付
        showPayFailDialog();
    }

    /**
     * Posts the list-refresh events at once, but opens the success screen only after 500 ms.
     */
    private void navigateToPaySucceed(final String payWay) {
        //发布事件，重新刷新订单列表
        EventBus.getDefault().post(new UpdateOrderListData());
        //刷新享家服务
        EventBus.getDefault().post(new UpdateEnjoyService());
        BaseApplication.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                // These fields are read when the delayed task runs, not when it is scheduled; only
                // payWay is captured at call time.
                args.putInt("orderAmount", totalPayAmount);
                args.putString("method", payWay);
                args.putInt("orderId", firstOrderId);
                args.putBoolean("is_more_order", isMoreOrder);
                args.putInt("integral", exgIntegral);
                navigateAndFinish(PaySucceedActivity.class, args);
            }
        }, 500);
        // Runs right away, so the pay way is stored before the delayed navigation fires.
        PreUtils.getInstance().putString("pay_way", payWay);
    }

    /**
     * 支付失败
     */
    private void showPayFailDialog() {
        // Continuing reopens the pay dialog for the existing order; paying later leaves the way a
        // cancelled pay dialog does.
        TipsDialog.create(this, getString(R.string.dialog_pay_fail_title),
                getString(R.string.dialog_pay_fail_content), getString(R.string.dialog_pay_continue),
                getString(R.string.dialog_pay_later), new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        showPayWayDialog();
                    }

                    @Override
                    public void onNo() {
                        if (isMoreOrder) {
                            navigateAndFinish(MyOrderListActivity.class, null);
                        } else {
                            Bundle args = new Bundle();
                            args.putInt("orderId", firstOrderId);
                            navigateAndFinish(OrderDetailsActivity.class, args);
                        }

                    }
                }).show();

    }

    /**
     * 批量购买
     *
     * @param goodsIds
     */
    private void loadOrderConfirm(int[] goodsIds) {
        showLoading();
        // Joins the ids with commas, for example {12, 7, 30} gives "12,7,30," and the trailing
        // comma is removed below to give "12,7,30".
        StringBuffer goodsIdsStr = new StringBuffer();
        if (goodsIds != null) {
            for (int goodsId : goodsIds) {
                goodsIdsStr.append(goodsId).append(",");
            }
        }
        // Each id adds at least two characters, so any non-empty array passes this check; a null
        // or empty array leaves the string empty and unchanged.
        if (goodsIdsStr.length() > 1) {
            goodsIdsStr.deleteCharAt(goodsIdsStr.length() - 1);
        }
        InterfaceAPI.getInstance().getOrderConfirmInfo(goodsIdsStr.toString(), new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                // Clears old groups so a repeated load does not duplicate rows; bindOrderGroup
                // still appends to orderGoodsList for every row it binds.
                goodsInfoContainer.removeAllViews();
                OrderConfirmInfo data = response.getData(new TypeToken<OrderConfirmInfo>() {
                });
                LayoutInflater layoutInflater = LayoutInflater.from(ConfirmOrderActivity.this);
                // One group view per server order; each group's items are added and recorded in
                // bindOrderGroup.
                for (int i = 0; i < data.getOrders().size(); i++) {
                    OrderConfirmInfo.OrdersBean order = data.getOrders().get(i);
                    View itemView = layoutInflater.inflate(R.layout.confirm_order_goods_info,
                            goodsInfoContainer, false);
                    goodsInfoContainer.addView(itemView);
                    bindOrderGroup(itemView, order);
                }
                int totalNum = data.getTotalNum();
                // The amount to pay is goods plus freight, for example 5000 + 800 = 5800 in the
                // units AppUtils.formatPrice takes.
                totalPayAmount = data.getTotalAmount() + data.getTotalFreight();
                totalAmountView.setText("￥" + AppUtils.formatPrice(totalPayAmount));
                goodsNumTotalView.setText(getString(R.string.total_num_format, totalNum));
                goodsAmountView.setText("￥" + AppUtils.formatPrice(data.getTotalAmount()));
                transAmountView.setText("+￥" + AppUtils.formatPrice(data.getTotalFreight()));
                //积分抵扣金额
                deductIntegralAmount = data.getDeductIntegralAmount();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * 加载商品数据
     *
     * @param goodNum
     * @param goodId
     */
    private void loadPreGoods(int goodNum, int goodId) {
        showLoading();
        InterfaceAPI.getInstance().getPreGoods(goodNum, goodId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                // Fills the fixed single-item views; this path never touches goodsInfoContainer.
                PreGoodsBean preGoodsBean = response.getData(new TypeToken<PreGoodsBean>() {
                });
                PreGoodsBean.OrderBean orderBean = preGoodsBean.getOrder();
                PreGoodsBean.OrderDetailBean orderDetailBean = orderBean.getOrderDetail();
                goodsNameView.setText(orderDetailBean.getGoodsName());
                if (orderDetailBean.getImgUrlList() != null && !orderDetailBean.getImgUrlList().isEmpty())
                    ImageUtils.loadImage(ConfirmOrderActivity.this, goodsImageView, orderDetailBean.getImgUrlList().get(0));

                // Kept for the success screen, which receives it as integral.
                exgIntegral = orderDetailBean.getExgIntegral();
                goodsPriceView.setText(formatPriceWithIntegral(orderDetailBean.getExgPrice(), orderDetailBean.getExgIntegral()));
                //确认商品的数量
                quantityView.setText("x" + goodsNum);
                // Line amount is unit price times the quantity from initData, for example 1500 × 2
                // = 3000 before formatting.
                goodsAmountView.setText("￥" + AppUtils.formatPrice(orderDetailBean.getExgPrice() * goodsNum));
                transAmountView.setText("+￥" + AppUtils.formatPrice(orderBean.getTotalFreight()));
                //兑换积分
                if (orderDetailBean.getExgIntegral() > 0) {
                    integralView.setVisibility(View.VISIBLE);
                    integralView.setText(orderDetailBean.getExgIntegral() + getString(R.string.integral));
                } else {
                    integralView.setVisibility(View.GONE);
                }

                //订单总金额
                totalPayAmount = orderBean.getTotalAmount() + orderBean.getTotalFreight();
                // The total uses the server's totalAmount plus freight rather than the line amount
                // above, for example 3000 + 500 = 3500, shown together with the item's exchange
                // points.
                totalAmountView.setText(formatPriceWithIntegral(totalPayAmount, orderDetailBean.getExgIntegral()));
                // Tags the single-item container with its goods id, the same kind of tag that
                // findGoodsItemView compares on cart rows.
                itemGoodsInfoContainer.setTag(orderDetailBean.getGoodId());

            }

            @Override
            public void onReqFailed(JsonResponse response, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * 格式化的积分和钱
     */
    private String formatPriceWithIntegral(int price, int integral) {
        // Delegates to AppUtils so the price and points text match the formatting used elsewhere.
        return AppUtils.formatPriceWithIntegral(this, price, integral);
    }

    /**
     * 加载带数据的订单
     *
     * @param itemView
     * @param order
     */
    private void bindOrderGroup(View itemView, OrderConfirmInfo.OrdersBean order) {
        // Removing old rows first keeps a rebind of the same group from stacking items.
        ViewGroup groupGoodsInfoBox = itemView.findViewById(R.id.vgItemGoodsInfoBox);
        LayoutInflater inflater = LayoutInflater.from(this);
        groupGoodsInfoBox.removeAllViews();
        for (int i = 0; i < order.getOrderDetails().size(); i++) {
            View groupItemView = inflater.inflate(R.layout.item_order_goods_info,
                    groupGoodsInfoBox, false);
            groupGoodsInfoBox.addView(groupItemView);
            OrderConfirmInfo.OrderDetailsBean detailBean = order.getOrderDetails().get(i);
            bindGoodsItem(groupItemView, detailBean);
            // Records each displayed item so the cart order sends exactly the ids and counts the
            // server returned.
            HashMap<String, Object> goodsMap = new HashMap<>();
            goodsMap.put("goodId", detailBean.getGoodId());
            goodsMap.put("buyNum", detailBean.getNum());
            orderGoodsList.add(goodsMap);
        }
    }

    /**
     * 商品详情
     *
     * @param itemView
     * @param detailBean
     */
    private void bindGoodsItem(View itemView, OrderConfirmInfo.OrderDetailsBean detailBean) {
        ImageView groupGoodsImageView = itemView.findViewById(R.id.ivGoods);
        TextView groupGoodsPriceView = itemView.findViewById(R.id.tvGoodsPrice);
        TextView groupQuantityView = itemView.findViewById(R.id.tvQuantity);
        TextView groupGoodsNameView = itemView.findViewById(R.id.tvGoodsName);

        ImageUtils.loadImage(this, groupGoodsImageView, detailBean.getImgUrl());
        groupGoodsNameView.setText(detailBean.getGoodsName());
        //商品价格
        groupGoodsPriceView.setText("￥" + AppUtils.formatPrice(detailBean.getPrice()));
        //所有商品数量
        if (fromCart) {
            // Cart rows show each detail's own count; otherwise every row shows the single
            // goodsNum set in initData.
            groupQuantityView.setText("x" + detailBean.getNum());
        } else {
            groupQuantityView.setText("x" + goodsNum);
        }
        // This goods-id tag is what findGoodsItemView matches when the server reports a problem
        // with one item.
        itemView.setTag(detailBean.getGoodId());
    }
}

/*
 * Shows one refund order and lets the user act on it. The id comes from the "refund_order_id"
 * intent extra, and requestData loads the detail once to fill the status, amount, refund info,
 * voucher images, goods rows, action buttons and close tips; refundDetail holds that result for
 * the click handlers. Status codes 0 to 4 choose the status text, icon, visible buttons and
 * whether the close tips show. Button clicks pass through onClick, which wraps them in a join
 * point and ClickClosure for SingleClickAspect.aroundClick; when the aspect proceeds, the closure
 * calls the static handleClick. Cancel and delete first confirm in a TipsDialog, then call the API
 * and post a RefundEvent on success; cancel reloads this screen, while delete closes it.
 */
package com.ralnolio.familyhealth.ui.order;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.RefundDetailBean;
import com.ralnolio.familyhealth.mode.event.RefundEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseNetworkActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 退款详情
 */
public class RefundDetailActivity extends BaseNetworkActivity implements View.OnClickListener {

    /**
     * Join-point descriptor for onClick. It is filled once by initJoinPoints and passed to
     * Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Status codes compared with getServiceOrderStatus(). They pick the text, the icon, the
     * visible buttons and the close tips. RefundListActivity reuses them through
     * getRefundStatusText.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_REFUNDING = 1;
    public static final int STATUS_AFTER_SALE = 2;
    public static final int STATUS_REFUND_SUCCESS = 3;
    public static final int STATUS_CLOSED = 4;

    private TextView refundStatusText;
    private TextView refundStatusTipsText;
    private View refundIcon;
    private TextView refundAmountLabel;
    private TextView refundAmountText;
    private ViewGroup goodsInfoGroup;
    private TextView refundInfoTitle;
    private TextView serviceNoText;
    private TextView applyTimeText;
    private TextView applyReasonText;
    private TextView voucherPicTitle;
    private ViewGroup voucherPicGroup;
    private TextView contactButton;
    private TextView editApplyButton;
    private TextView cancelApplyButton;
    private TextView deleteApplyButton;
    private ViewGroup priceGroup;
    private ViewGroup closeTipsGroup;
    private TextView closeTipsTitle;
    private TextView closeTips;
    /**
     * Null until the first successful load. handleClick checks it before contact and edit, and
     * edit sends the whole bean to RefundApplyActivity.
     */
    private RefundDetailBean refundDetail;
    /**
     * Key for the detail, cancel and delete requests. It is also copied into refundDetail after
     * each load.
     */
    private int refundOrderId;

    static {
        // Runs when the class loads, so onClickStaticPart is set before any click can reach onClick.
        initJoinPoints();
    }

    /**
     * Builds a static description of onClick(View) as a method execution, naming the class, the
     * parameter type and name, and the void return. Factory.makeJP pairs it with the runtime
     * objects on each click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("RefundDetailActivity.java", RefundDetailActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.RefundDetailActivity", "android.view.View", "v", "", "void"), 319);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_detail;
    }

    @Override
    protected void initViews() {
        // Read first, because refundOrderId is the key that requestData sends.
        initRefundOrderId();
        setupToolbar("", getString(R.string.refund_details), "", true);
        refundStatusText = findViewById(R.id.tvRefundStatus);
        refundStatusTipsText = findViewById(R.id.tvRefundStatusTips);
        refundIcon = findViewById(R.id.ivRefund);
        refundAmountLabel = findViewById(R.id.tvRefundAmountLabel);
        refundAmountText = findViewById(R.id.tvRefundAmount);
        goodsInfoGroup = findViewById(R.id.vgGoodsInfo);
        refundInfoTitle = findViewById(R.id.tvRefundInfoTitle);
        voucherPicTitle = findViewById(R.id.tvVoucherPicTitle);
        serviceNoText = findViewById(R.id.tvServiceNo);
        applyTimeText = findViewById(R.id.tvApplyTime);
        applyReasonText = findViewById(R.id.tvApplyReason);
        voucherPicGroup = findViewById(R.id.vgVoucherPic);
        contactButton = findViewById(R.id.tvContact);
        editApplyButton = findViewById(R.id.tvEditApply);
        cancelApplyButton = findViewById(R.id.tvCancelApply);
        priceGroup = findViewById(R.id.vgPrice);
        closeTipsGroup = findViewById(R.id.vgCloseTips);
        closeTipsTitle = findViewById(R.id.tvCloseTipsTitle);
        closeTips = findViewById(R.id.tvCloseTips);
        deleteApplyButton = findViewById(R.id.tvDeleteApply);
    }

    private void initRefundOrderId() {
        // Bundle.getInt returns 0 when the key is absent, so a missing extra requests id 0.
        refundOrderId = getIntent().getExtras().getInt("refund_order_id");
    }

    @Override
    protected void initListeners() {
        contactButton.setOnClickListener(this);
        editApplyButton.setOnClickListener(this);
        cancelApplyButton.setOnClickListener(this);
        deleteApplyButton.setOnClickListener(this);
    }

    @Override
    protected void requestData() {
        // Both callbacks call hideLoading, so the spinner is cleared whether the request succeeds
        // or fails.
        showLoading();
        InterfaceAPI.getInstance().getRefundDetail(refundOrderId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                refundDetail = response.getData(new TypeToken<RefundDetailBean>() {
                });
                // A record flagged as deleted shows the empty-state view with the "no record" text
                // and skips every binding step below.
                if (refundDetail.isDelete()) {
                    showNoData();
                    setNoDataText(getString(R.string.no_record));
                    return;
                }
                // Puts the requested id into the parsed bean, so the bean that edit sends to
                // RefundApplyActivity carries the id this screen loaded.
                refundDetail.setId(refundOrderId);
                // 退款状态
                refundStatusText.setText(getRefundStatusText(refundDetail.getServiceOrderStatus()));
                refundStatusTipsText.setText(refundDetail.getRefundStatusTip());
                // Styles the label from index 5 to its end, so only the characters after the first
                // five shrink and turn grey. For example, with a 9-character label, indices 5 to 8
                // are styled.
                showRefundAmountLabel(5, getString(R.string.refund_amount_label), refundAmountLabel);
                refundIcon.setBackground(getResources().getDrawable(getRefundStatusIcon(refundDetail.getServiceOrderStatus())));
                // Prefixes the full-width yuan sign to the amount as AppUtils.formatAmount formats
                // it.
                refundAmountText.setText("￥" + AppUtils.formatAmount(refundDetail.getRefundAmount()));

                // 退款信息
                serviceNoText.setText(getString(R.string.refund_list_title) + refundDetail.getServiceOrderNo());
                applyTimeText.setText(getString(R.string.apply_time) + refundDetail.getCreateTime());
                // TextUtils.isEmpty is true for both null and "", so a missing remark shows "-".
                if (TextUtils.isEmpty(refundDetail.getRemark())) {
                    applyReasonText.setText(getString(R.string.apply_reason) + "-");
                } else {
                    applyReasonText.setText(getString(R.string.apply_reason) + refundDetail.getRemark());
                }

                // Both a null list and an empty list take the else branch, which adds " -" to the
                // title and hides the image group.
                if (refundDetail.getVoucherImg() != null && !refundDetail.getVoucherImg().isEmpty()) {
                    voucherPicTitle.setText(getString(R.string.upload_voucher));
                    voucherPicGroup.setVisibility(View.VISIBLE);
                    // 退款凭证
                    showVoucherPics(voucherPicGroup, refundDetail);
                } else {
                    voucherPicTitle.setText(getString(R.string.upload_voucher) + " -");
                    voucherPicGroup.setVisibility(View.GONE);
                }
                // 商品信息
                showGoodsInfo(goodsInfoGroup, refundDetail);
                // 操作按钮
                updateActionButtons(refundDetail.getServiceOrderStatus());
                // 关闭说明
                updateCloseTips(refundDetail);
            }

            @Override
            public void onReqFailed(JsonResponse response, String error) {
                hideLoading();
                // A failed load shows the network-error view and toasts the server's error text.
                showNetworkError();
                ToastUtils.showToast(error);
            }
        });
    }

    /**
     * Applies a 0.86 relative size and a grey colour over [start, text.length()). setSpan throws
     * IndexOutOfBoundsException if start is past the end, so the label must be longer than start.
     * SPAN_INCLUSIVE_INCLUSIVE extends both spans to text inserted at either edge.
     */
    private void showRefundAmountLabel(int start, String text, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new RelativeSizeSpan(0.86f), start, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), start, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Status 0 shows contact, edit and cancel. Status 1 shows contact only. Statuses 2, 3 and 4
     * show contact and delete. Any other code leaves each button as it already was.
     */
    private void updateActionButtons(int status) {
        switch (status) {
            case STATUS_PENDING:
                contactButton.setVisibility(View.VISIBLE);
                editApplyButton.setVisibility(View.VISIBLE);
                cancelApplyButton.setVisibility(View.VISIBLE);
                deleteApplyButton.setVisibility(View.GONE);
                break;
            case STATUS_REFUNDING:
                contactButton.setVisibility(View.VISIBLE);
                editApplyButton.setVisibility(View.GONE);
                cancelApplyButton.setVisibility(View.GONE);
                deleteApplyButton.setVisibility(View.GONE);
                break;
            case STATUS_AFTER_SALE:
            case STATUS_REFUND_SUCCESS:
            case STATUS_CLOSED:
                contactButton.setVisibility(View.VISIBLE);
                editApplyButton.setVisibility(View.GONE);
                cancelApplyButton.setVisibility(View.GONE);
                deleteApplyButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateCloseTips(RefundDetailBean refundDetail) {
        // The title is only ever made visible here, when the audit status is 2. Otherwise its
        // visibility comes from the layout.
        if (refundDetail.getServiceOrderStatus() != STATUS_CLOSED) {
            // Any status other than closed hides the whole close-tips group, including the title.
            closeTipsGroup.setVisibility(View.GONE);
        } else {
            closeTipsGroup.setVisibility(View.VISIBLE);
            // Shows the server's close-tip text only while the status is closed.
            closeTips.setText(refundDetail.getCloseTip());
            if (refundDetail.getAuditStatus() == 2) {
                closeTipsTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showVoucherPics(ViewGroup vgVoucherPic, RefundDetailBean refundDetail) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Clears old images first, so a second load, such as the one after a cancel, does not add
        // duplicates.
        vgVoucherPic.removeAllViews();
        for (int i = 0; i < refundDetail.getVoucherImg().size(); i++) {
            // Inflating with the parent but attachToRoot false gives the item the parent's layout
            // params, and the explicit addView then attaches it once.
            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_refund_voucher, vgVoucherPic, false);
            vgVoucherPic.addView(imageView);
            ImageUtils.loadImage(this, imageView, refundDetail.getVoucherImg().get(i));
        }
    }

    private void showGoodsInfo(ViewGroup goodsGroup, RefundDetailBean refundDetail) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Clears old rows, so each reload rebuilds the goods list instead of adding to it.
        goodsGroup.removeAllViews();
        for (int i = 0; i < refundDetail.getOrderDetails().size(); i++) {
            // Inflates each row the same way as the voucher images: the parent's layout params,
            // attached by addView.
            View view = inflater.inflate(R.layout.item_order_goods_info, goodsGroup, false);
            goodsGroup.addView(view);
            bindGoodsItem(view, refundDetail.getOrderDetails().get(i));
        }
    }

    private void bindGoodsItem(View view, RefundDetailBean.OrderDetailsBean goodsBean) {
        ImageView goodsImage = view.findViewById(R.id.ivGoods);
        TextView goodsPriceText = view.findViewById(R.id.tvGoodsPrice);
        TextView quantityText = view.findViewById(R.id.tvQuantity);
        TextView goodsNameText = view.findViewById(R.id.tvGoodsName);

        ImageUtils.loadImage(this, goodsImage, goodsBean.getImgUrl());
        goodsNameText.setText(goodsBean.getGoodsName());
        // Every row uses the detail-level getIntegral(), not a per-item value, together with that
        // row's price.
        goodsPriceText.setText(AppUtils.formatGoodsPrice(RefundDetailActivity.this, goodsBean.getPrice(), refundDetail.getIntegral()));
        quantityText.setText("x" + goodsBean.getNum());
        // Tags the row with the goods id.
        view.setTag(goodsBean.getGoodId());
    }

    /**
     * Runs only after SingleClickAspect lets the click through. It is static and takes the
     * activity because RefundDetailActivity.ClickClosure calls it. Contact and edit do nothing
     * until the detail has loaded, while cancel and delete only need refundOrderId.
     */
    static final void handleClick(RefundDetailActivity activity, View view, JoinPoint point) {
        switch (view.getId()) {
            case R.id.tvContact:
                if (activity.refundDetail == null) return;
                // Opens a peer-to-peer chat with the IM account from getImId(), using the kit's
                // common P2P session customization.
                MyP2PMessageActivity.start(activity, activity.refundDetail.getImId(), NimUIKitImpl.commonP2PSessionCustomization, null);
                break;
            case R.id.tvEditApply:
                if (activity.refundDetail == null) return;
                Bundle bundle = new Bundle();
                // The whole bean is sent, including the id that requestData set on it, under
                // "key_refund_info".
                bundle.putSerializable("key_refund_info", activity.refundDetail);
                activity.navigateTo(RefundApplyActivity.class, bundle);
                break;
            case R.id.tvCancelApply:
                // Cancel and delete work from refundOrderId alone, so they do not wait for the
                // detail to load.
                activity.showCancelApplyDialog(activity.refundOrderId);
                break;
            case R.id.tvDeleteApply:
                activity.showDeleteApplyDialog(activity.refundOrderId);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // 经 SingleClickAspect 防重复点击后再执行 handleClick
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            // aspectOf returns the aspect's shared instance, and aroundClick decides whether this
            // click goes on to ClickClosure.run.
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, view, point};
            // The array order {activity, view, join point} must match the casts in
            // RefundDetailActivity.ClickClosure.run.
            aspect.aroundClick(new RefundDetailActivity.ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            // Throws the caught Throwable again unchanged, not wrapped, whether it is checked or
            // unchecked.
            throw rethrow(t);
        }
    }

    /**
     * Only "yes" sends the cancel request, and "no" just closes the dialog.
     */
    private void showCancelApplyDialog(int refundId) {
        TipsDialog.create(this, getString(R.string.cancel_apply), getString(R.string.dialog_cancel_apply_content),
                getString(R.string.dialog_cancel_apply_btn), getString(R.string.cancel), new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        cancelApply(refundId);
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
    }

    /**
     * On success it toasts, reloads this screen through requestData, and posts RefundEvent so that
     * subscribers such as RefundListActivity refresh. On failure it only toasts the error, and the
     * screen keeps its current state.
     */
    private void cancelApply(int refundId) {
        InterfaceAPI.getInstance().cancelRefundApply(refundId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                ToastUtils.showToast("撤销成功");
                requestData();
                EventBus.getDefault().post(new RefundEvent());
            }

            @Override
            public void onReqFailed(JsonResponse response, String error) {
                ToastUtils.showToast(error);
            }
        });
    }

    private void showDeleteApplyDialog(int refundId) {
        TipsDialog.create(this, getString(R.string.dialog_delete_apply_title), getString(R.string.dialog_delete_apply_content),
                getString(R.string.delete), getString(R.string.cancel), new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        deleteApply(refundId);
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
    }

    /**
     * On success it closes this screen and then posts RefundEvent so that the list refreshes
     * without the deleted entry. On failure it only toasts the error.
     */
    private void deleteApply(int refundId) {
        InterfaceAPI.getInstance().deleteRefundApply(refundId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                ToastUtils.showToast("删除成功");
                finish();
                EventBus.getDefault().post(new RefundEvent());
            }

            @Override
            public void onReqFailed(JsonResponse response, String error) {
                ToastUtils.showToast(error);
            }
        });
    }

    @Subscribe
    public void onRefundListEvent(RefundEvent event) {
        refreshData();
    }

    /**
     * Maps a status code to its Chinese label and returns "" for any code outside 0 to 4. It is
     * public and static so that RefundListActivity can share the same labels.
     */
    public static String getRefundStatusText(int status) {
        String refundStatusText = "";
        switch (status) {
            case STATUS_PENDING:
                refundStatusText = "退款审核中";
                break;
            case STATUS_REFUNDING:
                refundStatusText = "退款中";
                break;
            case STATUS_AFTER_SALE:
                refundStatusText = "售后处理中";
                break;
            case STATUS_REFUND_SUCCESS:
                refundStatusText = "退款成功";
                break;
            case STATUS_CLOSED:
                refundStatusText = "退款关闭";
                break;
        }
        return refundStatusText;
    }

    /**
     * Codes 0, 1 and 2 share the in-progress icon, 3 gets the success icon and 4 the closed icon.
     * Any other code returns 0.
     */
    private int getRefundStatusIcon(int status) {
        int refundIconResId = 0;
        switch (status) {
            case STATUS_PENDING:
            case STATUS_REFUNDING:
            case STATUS_AFTER_SALE:
                refundIconResId = R.drawable.ic_refunding;
                break;
            case STATUS_REFUND_SUCCESS:
                refundIconResId = R.drawable.ic_refund_success;
                break;
            case STATUS_CLOSED:
                refundIconResId = R.drawable.ic_refund_close;
                break;
        }
        return refundIconResId;
    }

    /**
     * Generic rethrow: at the call site T is taken as RuntimeException, so a checked Throwable
     * passes through without a throws clause. The RuntimeException return type lets callers write
     * "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the {activity, view, join point} array as its state. run ignores its own args
     * parameter and uses that stored state.
     */
    public static class ClickClosure extends AroundClosure {
      public ClickClosure(Object[] args) {
        super(args);
      }

      @Override
      public Object run(Object[] args) {
        // Casts the stored state in the order onClick filled it, then runs the real click logic.
        // It always returns null because onClick returns void.
        Object[] state = this.state;    RefundDetailActivity.handleClick((RefundDetailActivity) state[0],(View) state[1],(JoinPoint)state[2]);
        return null;
      }
    }
}

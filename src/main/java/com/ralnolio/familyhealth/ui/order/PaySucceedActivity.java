/*
 * Shows the amount and payment method of a completed payment, taken from the launching intent's
 * extras, and then offers to view the order or close the page. initData writes into the views that
 * initViews binds, so the views must be bound before it runs. initData also stores orderId and
 * moreOrder. onClick later uses them to open either the order list or a single order's details.
 */
package com.ralnolio.familyhealth.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.PayManager;
import com.ralnolio.familyhealth.utils.StringUtils;

/**
 * 支付成功
 * 参数：orderAmount 支付金额，method 支付方式（空为壹豆兑换），orderId 订单id，integral 壹豆，
 * is_more_order 一次提交生成了多个订单（查看订单时进入订单列表）
 */
public class PaySucceedActivity extends BaseActivity implements View.OnClickListener {

    private TextView payAmountText;
    private TextView payMethodText;
    private TextView lookOrderButton;
    private TextView finishButton;

    private int orderId;
    private boolean moreOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_succeed;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.pay_succeed_title), "", true);
        payAmountText = findViewById(R.id.tvPayAmount);
        payMethodText = findViewById(R.id.tvPayMethod);
        lookOrderButton = findViewById(R.id.btnLookOrder);
        finishButton = findViewById(R.id.btnPayFinish);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle is replaced by an empty one, so each value falls back to 0,
        // false or null instead of throwing. With no method extra, the page then shows the
        // integral label.
        if (bundle == null) {
            bundle = new Bundle();
        }
        orderId = bundle.getInt("orderId");
        moreOrder = bundle.getBoolean("is_more_order");
        // The int amount is widened to double, so orderAmount 10 with integral 3 displays as
        // ￥10.00+3 followed by the integral label, and integral 0 shows only ￥10.00.
        payAmountText.setText(AppUtils.formatPriceWithIntegral(this, bundle.getInt("orderAmount"), bundle.getInt("integral")));
        payMethodText.setText(getString(R.string.pay_succeed_method, getPayWayName(bundle.getString("method"))));
    }

    @Override
    protected void initListeners() {
        lookOrderButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLookOrder:
                // 多个订单进入订单列表，否则进入该订单详情
                if (moreOrder) {
                    navigateAndFinish(MyOrderListActivity.class, null);
                } else {
                    Bundle args = new Bundle();
                    // Uses the details page's own key constant so both pages agree on the extra
                    // name; a missing orderId arrives as 0.
                    args.putInt(OrderDetailsActivity.ORDER_ID_KEY, orderId);
                    navigateAndFinish(OrderDetailsActivity.class, args);
                }
                break;
            case R.id.btnPayFinish:
                finish();
                break;
        }
    }

    /**
     * An empty or null method means the order was paid with integral, and the WeChat constant
     * gives the WeChat label. Any other value, not only the Alipay constant, is labelled Alipay.
     */
    private String getPayWayName(String payWay) {
        if (StringUtils.isEmpty(payWay)) {
            return getString(R.string.pay_way_integral);
        }
        if (PayManager.PAY_WAY_WX.equals(payWay)) {
            return getString(R.string.pay_way_wx);
        }
        return getString(R.string.pay_way_alipay);
    }
}

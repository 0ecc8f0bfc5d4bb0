/*
 * Lets the user type an order number, pick a payment method in a dialog, and pay through a
 * PayManager tied to this activity's lifecycle. onClick validates the input and opens the dialog.
 * The dialog's submit callback shows loading and calls PayManager.pay. On success, the pay
 * listener hides loading, records the method, posts UpdateOrderListData and closes the page. On
 * failure, it only shows a toast, so the user can tap again to retry.
 */
package com.ralnolio.familyhealth.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.event.UpdateOrderListData;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.PayManager;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.PayWaySelectDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 在线支付：输入待支付订单的编号，选择支付方式后发起支付，支付结果以服务端为准
 */
public class OnlinePayActivity extends BaseActivity implements View.OnClickListener {

    private EditText orderNoInput;
    private Button payButton;
    private PayManager payManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_pay;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.online_pay), "", true);
        orderNoInput = findViewById(R.id.etOrderNo);
        payButton = findViewById(R.id.btnOnlinePay);
    }

    @Override
    protected void initData() {
        // Built with getLifecycle so it can query the result on resume after the payment app
        // returns, and drop its callbacks once this page is destroyed.
        payManager = new PayManager(this, getLifecycle());
    }

    @Override
    protected void initListeners() {
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOnlinePay) {
            // Trimmed so input made only of spaces counts as empty and is rejected before any
            // dialog opens.
            String orderNo = orderNoInput.getText().toString().trim();
            if (StringUtils.isEmpty(orderNo)) {
                ToastUtils.show(getString(R.string.input_order_no));
                return;
            }
            selectPayWay(orderNo);
        }
    }

    /**
     * 选择支付方式后支付；支付失败时支付方式弹窗已关闭，可再次点击去支付
     */
    private void selectPayWay(final String orderNo) {
        PayWaySelectDialog.create(this, "", new PayWaySelectDialog.OnDialogClickListener() {
            @Override
            public void onPaySubmit(PayWaySelectDialog dialog, final String payWay) {
                showLoading();
                // The three-argument pay sends isMall as false, so this order is paid as a
                // non-mall order.
                payManager.pay(payWay, orderNo, new PayManager.OnPayListener() {
                    @Override
                    public void onPaySucceed() {
                        hideLoading();
                        // The method is saved under pay_way only on success; a failed payment
                        // leaves the previously saved value.
                        PreUtils.getInstance().putString("pay_way", payWay);
                        // Posted before finish so listening order lists can refresh.
                        EventBus.getDefault().post(new UpdateOrderListData());
                        ToastUtils.show(getString(R.string.pay_succeed_title));
                        finish();
                    }

                    @Override
                    public void onPayFailed() {
                        hideLoading();
                        ToastUtils.show(getString(R.string.pay_fail));
                    }
                });
            }

            @Override
            public void onPayCancelled(PayWaySelectDialog dialog) {
            }
        }).show();
    }
}

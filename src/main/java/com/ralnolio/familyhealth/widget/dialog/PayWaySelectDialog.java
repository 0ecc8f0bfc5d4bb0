/*
 * Full-screen dialog anchored to the bottom that shows a price and lets the user pick one of two
 * pay keys, WX_APP or ALIPAY_MOBILE, with two mutually exclusive checkboxes. The constructor wires
 * the views and then seeds the selection from the given payWay or the stored "pay_way" value.
 * onCheckedChanged keeps payWay in step with the boxes. Submit hands payWay to onPaySubmit; close
 * opens a TipsDialog whose give-up button dismisses this dialog and calls onPayCancelled.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.utils.PreUtils;

public class PayWaySelectDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String WX_PAY_KEY = "WX_APP";
    public static final String ALIPAY_PAY_KEY = "ALIPAY_MOBILE";
    private TextView priceText;
    private TextView submitButton;
    private View closeView;
    private CheckBox wxPayCheckBox;
    private CheckBox aliPayCheckBox;

    private OnDialogClickListener listener;
    private String price;
    /**
     * Current selection: it starts as the constructor argument, may be replaced in
     * updateCheckState, and is rewritten by onCheckedChanged whenever a box becomes checked.
     */
    private String payWay;

    public PayWaySelectDialog(Context context, String price, String payWay, OnDialogClickListener listener) {
        super(context);
        setContentView(R.layout.activity_pay_select);
        // Not cancelable, so the back key does not dismiss it; leaving goes through the close view
        // and its confirmation.
        setCancelable(false);
        priceText = findViewById(R.id.tvPrice);
        submitButton = findViewById(R.id.btnSubmit);
        closeView = findViewById(R.id.ivClose);
        wxPayCheckBox = findViewById(R.id.cbWxPay);
        aliPayCheckBox = findViewById(R.id.cbAliPay);

        this.listener = listener;
        this.price = price;
        this.payWay = payWay;
        submitButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        wxPayCheckBox.setOnCheckedChangeListener(this);
        aliPayCheckBox.setOnCheckedChangeListener(this);

        priceText.setText(this.price);
        setFullScreen();
        // Runs after the checked-change listeners are attached, so its setChecked calls can reach
        // onCheckedChanged and rewrite payWay to the matching key.
        updateCheckState();
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public static PayWaySelectDialog create(Context context, String price, String payWay, OnDialogClickListener listener) {
        return new PayWaySelectDialog(context, price, payWay, listener);
    }

    public static PayWaySelectDialog create(Context context, String price, OnDialogClickListener listener) {
        return new PayWaySelectDialog(context, price, null, listener);
    }

    private void updateCheckState() {
        // A null or empty payWay falls back to PreUtils' "pay_way" value, with WX_PAY_KEY passed
        // as the default; any value other than WX_PAY_KEY selects the Alipay box.
        if (TextUtils.isEmpty(payWay)) {
            payWay = PreUtils.getInstance().getString("pay_way", WX_PAY_KEY);
        }

        if (WX_PAY_KEY.equals(payWay)) {
            wxPayCheckBox.setChecked(true);
            aliPayCheckBox.setChecked(false);
        } else {
            wxPayCheckBox.setChecked(false);
            aliPayCheckBox.setChecked(true);
        }
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (listener != null) {
                    listener.onPaySubmit(PayWaySelectDialog.this, payWay);
                }
                PayWaySelectDialog.this.dismiss();
                break;
            case R.id.ivClose:
                showCancelConfirm(PayWaySelectDialog.this);
                break;
        }
    }

    private void showCancelConfirm(final Dialog dialog) {
        TipsDialog.create(getContext(), getContext().getString(R.string.dialog_cancel_pay_title), "", getContext().getString(R.string.dialog_pay_continue),
                getContext().getString(R.string.give_up), new TipsDialog.onDialogListener() {
                    // Continuing to pay does nothing here: only the confirmation closes, and the
                    // pay dialog stays open.
                    @Override
                    public void onYes() {
                    }

                    @Override
                    public void onNo() {
                        // Giving up closes the pay dialog before onPayCancelled is reported.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPayCancelled(PayWaySelectDialog.this);
                        }
                    }
                }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // setChecked only fires this listener when the state actually changes, so the nested calls
        // settle. Example: tapping WX while Alipay is checked sets payWay to WX_APP and unchecks
        // Alipay, and Alipay's callback then does nothing. Tapping the already checked WX box
        // unchecks it; since Alipay is also off, WX is re-checked, which re-enters here and sets
        // WX_APP again.
        switch (compoundButton.getId()) {
            case R.id.cbWxPay:
                if (wxPayCheckBox.isChecked()) {
                    payWay = WX_PAY_KEY;
                    wxPayCheckBox.setChecked(true);
                    aliPayCheckBox.setChecked(false);
                } else if (!aliPayCheckBox.isChecked()) {
                    wxPayCheckBox.setChecked(true);
                }
                break;
            case R.id.cbAliPay:
                if (aliPayCheckBox.isChecked()) {
                    payWay = ALIPAY_PAY_KEY;
                    wxPayCheckBox.setChecked(false);
                    aliPayCheckBox.setChecked(true);
                } else if (!wxPayCheckBox.isChecked()) {
                    aliPayCheckBox.setChecked(true);
                }
                break;
        }
    }

    public interface OnDialogClickListener {
        void onPaySubmit(PayWaySelectDialog dialog, String way);

        void onPayCancelled(PayWaySelectDialog dialog);

    }
}

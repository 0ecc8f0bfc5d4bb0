/*
 * Shows the medical kit entry screen, whose second button changes its role with the bound state.
 * When the kit is unbound, the bind button opens BindMedicalKitActivity and the second button
 * fetches a service IM id and opens a P2P chat with it. When the kit is bound, the bind button is
 * hidden and the second button asks for confirmation, then unbinds. The bound flag comes from the
 * launching intent, from a successful unbind, or from UpdateMedicalKit events, and updateView
 * redraws both buttons from it.
 */
package com.ralnolio.familyhealth.ui.devices.medicalkit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.mode.event.UpdateMedicalKit;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MedicalKitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView to the latest instance and cleared in onDestroy.
     */
    public static MedicalKitActivity instance;

    private TextView goBindView, goBuyView;

    /**
     * Drives both buttons through updateView. It stays false when the intent has no extras.
     */
    private boolean isBinded;

    /**
     * Taken from the "goods_id" extra; getInt yields 0 when the key is absent.
     */
    private int goodsId;

    /**
     * Device identifier from the "MAC" extra, sent to unbindMedicalKit. It is null if the extra is
     * absent.
     */
    private String mac;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medical_kit;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            isBinded = bundle.getBoolean("IS_BINDED",false);
            goodsId = bundle.getInt("goods_id");
            mac = bundle.getString("MAC");
        }
        updateView();
    }

    @Override
    protected void initViews() {
        instance = this;
        setupToolbar("", getString(R.string.bear_medical_kit), "", true);
        goBindView = findViewById(R.id.btnGoBind);
        goBuyView = findViewById(R.id.btnGoBuy);
    }

    @Override
    protected void initListeners() {
        goBindView.setOnClickListener(this);
        goBuyView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still points to this screen, so a newer instance
        // that is already registered keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnGoBind:
                navigateTo(BindMedicalKitActivity.class,null);
                break;
            case R.id.btnGoBuy:
                // When the kit is bound, this button (labelled unbind by updateView) opens the
                // confirmation dialog instead of the chat.
                if(isBinded){
                    showUnbindDialog();
                }else {
                    showLoading();
                    InterfaceAPI.getInstance().getServiceImId(new ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(JsonResponse response) {
                            hideLoading();
                            // The response data is parsed as a string map, and only its imId entry
                            // is used to open the chat.
                            Map<String, String> map = response.getData(new TypeToken<HashMap>() {
                            });
                            String imId = map.get("imId");
                            // The context comes from the clicked view. This screen finishes right
                            // after the chat is started.
                            MyP2PMessageActivity.start(v.getContext(), imId,NimUIKitImpl.commonP2PSessionCustomization, null);
                            finish();
                        }
                        @Override
                        public void onReqFailed(JsonResponse response, String errString) {
                            hideLoading();
                            // The same network-error text is shown for every failure; errString is
                            // ignored.
                            ToastUtils.show("网络异常");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    // 解绑确认弹窗
    private void showUnbindDialog() {
        TipsDialog create = TipsDialog.create(this,
                getResources().getString(R.string.dialog_unbind_title), "",
                getResources().getString(R.string.enter),
                getResources().getString(R.string.cancel),
                new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        // Only the confirm action triggers the unbind request; cancel just closes
                        // the dialog.
                        unbindDevice();
                    }
                    @Override
                    public void onNo() {
                    }
                });
        create.show();
    }

    /**
     * 解绑设备
     */
    private void unbindDevice(){
        InterfaceAPI.getInstance().unbindMedicalKit(mac, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                ToastUtils.show(getString(R.string.unbind_success));
                // Both events are posted so other subscribers learn of the unbind. The local flag
                // is then set directly rather than waiting for this screen's own subscriber.
                EventBus.getDefault().post(new UpdateMedicalKit(false));
                EventBus.getDefault().post(new DeviceBindEvent(false));
                isBinded = false;
                updateView();
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                ToastUtils.show(errString);
            }
        });
    }

    @Subscribe
    public void onBindChange(UpdateMedicalKit event){
        // An event sets the flag to its isBind value, whichever screen posted it, and then
        // redraws.
        isBinded = event.isBind;
        updateView();
    }

    /**
     * This dereferences both views, so it must run only after initViews has bound them.
     */
    private void updateView(){
        goBindView.setVisibility(isBinded ? View.GONE : View.VISIBLE);
        goBuyView.setText(getString(isBinded ? R.string.unbind : R.string.go_and_buy));
    }
}

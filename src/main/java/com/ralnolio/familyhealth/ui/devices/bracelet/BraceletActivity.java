/*
 * Shows the smart bracelet screen with two buttons whose labels and actions depend on whether a
 * bracelet is bound. The bound flag comes from the launching intent and is replaced whenever a
 * BraceletBindEvent reaches onBraceletBind. When bound, the main button opens settings and the
 * second button asks for confirmation before calling the unbind API. When unbound, the main button
 * goes to the Bluetooth scan screen, or first asks for Bluetooth to be turned on, and the second
 * button fetches a consultation IM id and opens a peer chat with it. A successful unbind clears
 * BraceletManager state and posts both bind events as false.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.event.BraceletBindEvent;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.bluetooth.BlueToothUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class BraceletActivity extends BaseActivity implements View.OnClickListener {

    private TextView mainButton,subButton;
    /**
     * Chooses both the button labels and the click actions. It starts from the IS_BINDED extra and
     * is overwritten by each delivered BraceletBindEvent.
     */
    private boolean isBound;
    private int goodsId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_bracelet;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        if(getIntent()!=null){
            Bundle bundle=getIntent().getExtras();
            if(bundle!=null){
                // A missing IS_BINDED extra, or no extras at all, leaves the bracelet treated as
                // unbound.
                isBound=bundle.getBoolean("IS_BINDED",false);
                goodsId=bundle.getInt("goods_id");
            }
        }
        setupToolbar("",
                getResources().getString(R.string.smart_bracelet),
                "",true);
        //初始化控件
        mainButton=findViewById(R.id.btnMain);
        subButton=findViewById(R.id.btnSub);

        // This must run after both buttons are looked up, because updateButtons sets their text
        // directly.
        updateButtons(isBound);
    }

    /**
     * Only the labels change here, while the click behavior reads the isBound field. Callers keep
     * the two in step by setting isBound first, as initViews and onBraceletBind do.
     */
    private void updateButtons(boolean bind) {
        if(bind){
            mainButton.setText(getResources().getString(R.string.setting));
            subButton.setText(getResources().getString(R.string.unbind));
        }else {
            mainButton.setText(getResources().getString(R.string.go_and_bind));
            subButton.setText("咨询购买");
        }
    }

    @Override
    protected void initListeners() {
        // This relies on initViews having already assigned both buttons, otherwise these calls
        // would hit null fields.
        mainButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
    }

    @SingleClick()
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnMain:
                if(isBound){
                    navigateTo(BraceletSettingActivity.class,null);
                }else
                    if(BlueToothUtils.isBluetoothEnabled(this)){
                        //智能设备蓝牙扫描界面
                        navigateTo(BraceletScanActivity.class,null);
                    }else {
                        BlueToothUtils.openBluetooth(this);
                    }
                break;
            case R.id.btnSub:
                if(isBound){
                    showUnbindDialog();

                }else {
                    // The loading indicator is hidden in both callbacks, so it stays up only while
                    // the request is pending.
                    showLoading();
                    InterfaceAPI.getInstance()
                            .getConsultImId(new ReqCallBack<String>() {
                                @Override
                                public void onReqSuccess(JsonResponse result) {
                                    hideLoading();
                                    // The response data is read as a string map, and its imId
                                    // entry names the chat partner passed to the peer-to-peer
                                    // message screen.
                                    Map<String,String> bean=result.getData(new TypeToken<HashMap>() {
                                    });
                                    String imId=bean.get("imId");
                                    MyP2PMessageActivity.start(v.getContext(),imId,
                                            NimUIKitImpl.commonP2PSessionCustomization,null);
                                }

                                @Override
                                public void onReqFailed(JsonResponse data, String errString) {
                                    hideLoading();
                                    // The toast text means "network error".
                                    ToastUtils.show("网络异常");
                                }
                            });
                }
                break;
        }
    }

    @Subscribe
    public void onBraceletBind(BraceletBindEvent event){
        // The flag and the labels both follow the event's value, so the next click acts on the new
        // state.
        isBound=event.isBind;
        if(event.isBind){
            updateButtons(true);
        }else {
            updateButtons(false);
        }
    }

    private void showUnbindDialog() {
        TipsDialog.create(this,
                this.getResources().getString(R.string.dialog_unbind_title),
                "",
                this.getResources().getString(R.string.enter),
                this.getResources().getString(R.string.cancel), new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        // The device id comes from BraceletManager rather than the intent, so the
                        // unbind targets whatever bracelet the manager currently holds.
                        unbind(BraceletManager.getInstance().getDeviceId());
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
    }

    private void unbind(String deviceId) {
        InterfaceAPI.getInstance().unbindBracelet(deviceId, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                ToastUtils.show(getString(R.string.unbind_success));
                // Local state is cleared only after the server confirms the unbind. On failure,
                // the server's error text is shown and nothing local changes.
                BraceletManager.getInstance().setBound(false);
                BraceletManager.getInstance().clearDevice();
                // BraceletBindEvent(false) lets onBraceletBind reset this screen's flag and
                // labels, and DeviceBindEvent(false) tells subscribers of general device binding.
                EventBus.getDefault().post(new BraceletBindEvent(false));
                EventBus.getDefault().post(new DeviceBindEvent(false));
            }

            @Override
            public void onReqFailed(JsonResponse data, String errString) {
                ToastUtils.show(errString);
            }
        });
    }
}

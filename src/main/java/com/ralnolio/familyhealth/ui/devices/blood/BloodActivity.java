/*
 * Screen for the blood pressure monitor, whose two buttons change with bind state. initData asks
 * the server for bind info: a non-null BloodBean gives the bound labels and a null one the unbound
 * labels, and only then are both buttons given this activity as listener. Taps pass through
 * onClick, SingleClickAspect and BloodClickClosure to handleClick, which reads bloodBean again to
 * choose the scan or data screen, a support chat, or the unbind dialog. A confirmed unbind posts
 * DeviceBindEvent(false), and a DeviceBindEvent received here either closes the screen or reloads
 * bind info.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BloodBean;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BloodActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "BloodActivity";
    /**
     * The null initializer sits above the static block, so the value set by initStaticParts is
     * kept.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    /**
     * Null means not bound; it is set from each initData response and read by handleClick and
     * showUnbindDialog.
     */
    BloodBean bloodBean;
    private TextView primaryButton;
    private TextView secondaryButton;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("BloodActivity.java", BloodActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodActivity", "android.view.View",
                "v", "", "void"), 124);
    }

    /**
     * Starts the screen without extras; it gets its state from initData's request.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BloodActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        InterfaceAPI.getInstance().getBloodBindInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse bean) {
                hideLoading();
                bloodBean = bean.getData(new TypeToken<BloodBean>() {
                });
                // Bound shows the measure and unbind labels; unbound shows the bind and buy
                // enquiry labels.
                if (bloodBean != null) {
                    primaryButton.setText("测血压");
                    secondaryButton.setText("解除绑定");
                } else {
                    primaryButton.setText("去绑定");
                    secondaryButton.setText("咨询购买");
                }
                // Listeners are set only here, so before the first successful response, or after a
                // failure, the buttons do not respond.
                primaryButton.setOnClickListener(BloodActivity.this);
                secondaryButton.setOnClickListener(BloodActivity.this);
            }

            @Override
            public void onReqFailed(JsonResponse bean, String errorMsg) {
                hideLoading();
            }
        });
    }

    @Subscribe
    public void onDevicesChange(DeviceBindEvent event) {
        // A bind event closes this screen; an unbind event reloads bind info, which resets the
        // labels.
        if(event.isBind){
            finish();
        }else{
            initData();
        }

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        setupToolbar("", "脉搏波血压计BP-88B", "", true);
        primaryButton = findViewById(R.id.btnMain);
        secondaryButton = findViewById(R.id.btnSub);

    }


    /**
     * activity and v are final because the callback below uses them after this method returns.
     */
    static final void handleClick(final BloodActivity activity, final View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.btnMain:
                // Main button: not bound opens BloodScanActivity, bound opens BloodDataActivity.
                if (activity.bloodBean == null) {
                    BloodScanActivity.start(v.getContext());
                } else {
                    BloodDataActivity.start(v.getContext());
                }
                break;
            case R.id.btnSub:
                // Secondary button: not bound fetches the service IM id and opens a chat with the
                // imId value; bound asks whether to unbind.
                if (activity.bloodBean == null) {
                    activity.showLoading();
                    InterfaceAPI.getInstance().getServiceImId(new ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(JsonResponse bean) {
                            activity.hideLoading();
                            HashMap data = bean.getData(new TypeToken<HashMap>() {
                            });
                            String manager = (String) data.get("imId");
                            MyP2PMessageActivity.start(v.getContext(),manager, NimUIKitImpl.commonP2PSessionCustomization,null);

                        }

                        @Override
                        public void onReqFailed(JsonResponse bean, String errorMsg) {
                            activity.hideLoading();
                            ToastUtils.show("网络异常");
                        }
                    });

                } else {
                    activity.showUnbindDialog();
                }
                break;
        }
    }

    // 点击先交给 SingleClickAspect 处理，再执行 handleClick
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, v, joinPoint};
            aspect.aroundClick(new BloodClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 弹出解除绑定确认框
    private void showUnbindDialog() {
        TipsDialog.create(BloodActivity.this, "解除绑定后，将无法获取设备数 据，是否解除绑定？", "", getResources().getString(R.string.enter), getResources().getString(R.string.cancel), new TipsDialog.onDialogListener() {
            @Override
            public void onYes() {
                showLoading();
                // Reached from handleClick when bloodBean is non-null; its deviceMac is read when
                // the user confirms, not when the dialog opens.
                InterfaceAPI.getInstance().unbindDevice(new ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(JsonResponse bean) {
                        hideLoading();
                        // After a successful unbind, initData reloads the labels, and the event
                        // tells subscribers on the default bus that the device is now unbound.
                        initData();
                        EventBus.getDefault().post(new DeviceBindEvent(false));
                    }

                    @Override
                    public void onReqFailed(JsonResponse bean, String errorMsg) {
                        hideLoading();
                        ToastUtils.show("网络异常:" + errorMsg);
                    }
                }, bloodBean.deviceMac);
            }

            @Override
            public void onNo() {

            }
        }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_blood;
    }

    /**
     * Rethrows the throwable unchanged; the erased cast skips checked-exception rules.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

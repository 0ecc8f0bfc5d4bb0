/*
 * Confirms a bracelet found during device search and binds it to the account. One button binds the
 * MAC passed in the launching intent; the other, like the back key, closes the screen and
 * disconnects. bindDevice returns task info, which is kept in taskBundle, and then the bracelet's
 * settings and its alarm list are requested at the same time. Only the settings reply finishes the
 * bind and opens the success screen with taskBundle. The alarm list is saved into BraceletManager
 * whenever its reply arrives.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletAlarmBean;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.mode.TaskInfoBean;
import com.ralnolio.familyhealth.mode.event.BraceletBindEvent;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class BraceletShakeActivity extends BaseActivity implements View.OnClickListener {


    private TextView shakeView;
    private TextView noShakeView;
    /**
     * Set once in initViews from the intent, and used by the bind button.
     */
    private String mac;
    /**
     * Filled in by the bindDevice success callback before the settings request is sent, so it is
     * already set when the settings reply navigates with it.
     */
    Bundle taskBundle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_shake;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getResources().getString(R.string.search_devices), "", true);
        shakeView = findViewById(R.id.tvShake);
        noShakeView = findViewById(R.id.tvNoShake);
        // Needs the launching intent to carry extras; if they hold no "MAC" entry, the empty
        // default is used as the MAC.
        mac = getIntent().getExtras().getString("MAC", "");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        shakeView.setOnClickListener(this);
        noShakeView.setOnClickListener(this);
    }


    // 添加aspectj
    private static JoinPoint.StaticPart clickJoinPoint = null;

    private static void initJoinPoints() {
        Factory factory = new Factory("BraceletShakeActivity.java", BraceletShakeActivity.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.BraceletShakeActivity", "android.view.View", "v", "", "void"), 66);
    }

    static {
        initJoinPoints();
    }

    /**
     * Binding sends the MAC kept from the intent. Cancelling closes the screen and then
     * disconnects, which leaves the bracelet unbound.
     */
    static final void handleClick(BraceletShakeActivity thiz, final View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.tvShake:
                thiz.bindBracelet(thiz.mac);
                break;
            case R.id.tvNoShake:
                thiz.finishActivity();
                thiz.disconnectBracelet();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            SingleClickAspect.aspectOf().aroundClick(new ClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void disconnectBracelet() {
        BraceletManager.getInstance().disconnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            disconnectBracelet();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void bindBracelet(final String braceletMac) {
        showLoading();
        // Registers the MAC as device type 1 under the localized bracelet name. The loading
        // indicator started here is hidden by this failure path or by the settings callbacks,
        // never by the alarm request.
        InterfaceAPI.getInstance().bindDevice(braceletMac, 1, getString(R.string.smart_bracelet), new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse bean) {
                TaskInfoBean taskInfo = bean.getData(new TypeToken<TaskInfoBean>() {
                });
                taskBundle = new Bundle();
                taskBundle.putSerializable("taskInfo", taskInfo);
                // Both requests go out without waiting for each other, so alarms may arrive before
                // or after the success screen opens.
                loadBraceletSetting(braceletMac);
                loadAlarms(braceletMac);
            }

            @Override
            public void onReqFailed(JsonResponse bean, String msg) {
                hideLoading();
                ToastUtils.show(msg);
            }
        });

    }

    /**
     * get bracelet setting
     */
    private void loadBraceletSetting(final String braceletMac) {
        InterfaceAPI.getInstance().getBraceletSetting(braceletMac, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                final BraceletSettingBean bracelet = result.getData(new TypeToken<BraceletSettingBean>() {
                });
                // The bound flag, MAC, applied settings and bind events are set only here. If this
                // request fails, the loading is hidden, the message is shown and the app records no binding.
                BraceletManager.getInstance().saveBraceletSetting(bracelet);
                hideLoading();
                // Navigation happens before the manager's bound flag and MAC are set in the lines
                // below. Anything the new screen reads from the manager at once may therefore
                // still hold the old values.
                navigateAndFinish(BraceletBindSuccessActivity.class, taskBundle);
                BraceletManager.getInstance().setBound(true);
                BraceletManager.getInstance().setMac(braceletMac);
                BraceletManager.getInstance().applySetting(bracelet);

                EventBus.getDefault().post(new BraceletBindEvent(true));
                EventBus.getDefault().post(new DeviceBindEvent(true));
            }

            @Override
            public void onReqFailed(JsonResponse bean, String msg) {
                hideLoading();
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * load alarms
     */
    private void loadAlarms(final String mac) {
        // Its result goes only to setAlarms, and it never touches the loading indicator or
        // navigation. A failed request changes nothing.
        InterfaceAPI.getInstance().getBraceletAlarms(mac, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                final List<BraceletAlarmBean> list = result.getData(new TypeToken<List<BraceletAlarmBean>>() {
                });
                BraceletManager.getInstance().setAlarms(list);
            }

            @Override
            public void onReqFailed(JsonResponse bean, String msg) {

            }
        });

    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // Casts the stored array back in the order onClick built it: activity, view, join
            // point.
            BraceletShakeActivity.handleClick((BraceletShakeActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
            return null;
        }
    }
}

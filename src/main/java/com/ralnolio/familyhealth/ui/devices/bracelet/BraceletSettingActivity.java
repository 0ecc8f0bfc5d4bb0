/*
 * Shows the settings menu for a bound bracelet: it lists the setting screens, shows the stored MAC
 * and offers unbinding. On start it asks the server for the bracelet's settings by MAC and caches
 * them in the BraceletManager singleton. It also reconnects over BLE when the manager reports the
 * bracelet as bound but not connected. Taps pass from onClick to SingleClickAspect inside a
 * ClickClosure, and the closure calls handleClick; setting screens open only once settings are
 * cached. Unbinding asks for confirmation, tells the server, posts unbound events, clears the
 * bound flag, disconnects and closes the screen.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ginshell.ble.BLEInitCallback;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.mode.event.BraceletBindEvent;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.BraceletLookForActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.BraceletRemindActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.ClockSettingActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.DisplaySettingActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.GestureSettingActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.HeartRateSettingActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.MoveRemindSettingActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.WatchesDishSettingActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineItemLayout;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class BraceletSettingActivity extends BaseActivity implements View.OnClickListener {

    private LineItemLayout watchesDishSetting;
    private LineItemLayout displaySetting;
    private LineItemLayout gestureSetting;
    private LineItemLayout autoHeatRateSetting;
    private LineItemLayout clockSetting;
    private LineItemLayout moveRemind;
    private LineItemLayout braceletRemind;
    private LineItemLayout lookForBracelet;
    /**
     * Only displays the MAC read from BraceletManager; initListeners disables it and gives it no
     * click listener, so handleClick never sees its id.
     */
    private LineItemLayout blueToothMac;
    private TextView unbindView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_setting;
    }

    @Override
    protected void initViews() {
        // The empty strings leave the other toolbar slots blank, and true is passed as the last
        // flag.
        setupToolbar("", getResources().getString(R.string.setting), "", true);

        watchesDishSetting = findViewById(R.id.watchesDishSetting);
        displaySetting = findViewById(R.id.displaySetting);
        gestureSetting = findViewById(R.id.gestureSetting);
        autoHeatRateSetting = findViewById(R.id.autoHeatRateSetting);
        clockSetting = findViewById(R.id.clockSetting);
        moveRemind = findViewById(R.id.moveRemind);
        braceletRemind = findViewById(R.id.braceletRemind);
        lookForBracelet = findViewById(R.id.lookForBracelet);
        blueToothMac = findViewById(R.id.blueToothMac);
        unbindView = findViewById(R.id.tvUnbind);

        watchesDishSetting.setTitle(getResources().getString(R.string.watchesDishSetting));
        displaySetting.setTitle(getResources().getString(R.string.displaySetting));
        gestureSetting.setTitle(getResources().getString(R.string.gestureSetting));
        autoHeatRateSetting.setTitle(getResources().getString(R.string.autoHeatRateSetting));
        clockSetting.setTitle(getResources().getString(R.string.clockSetting));
        moveRemind.setTitle(getResources().getString(R.string.moveRemind));
        braceletRemind.setTitle(getResources().getString(R.string.braceletRemind));
        lookForBracelet.setTitle(getResources().getString(R.string.lookForBracelet));
        blueToothMac.setTitle(getResources().getString(R.string.blueToothMac));

        blueToothMac.showStatusText();
        // Reads the MAC once at view setup, so a MAC changed later while this screen is open is
        // not shown.
        blueToothMac.setStatusText(BraceletManager.getInstance().getMac());
        // check connection
        reconnectIfNeeded();

    }

    /**
     * The check runs inside a Runnable handed to the application's post, not straight away. A
     * connect attempt is made only when BraceletManager says the bracelet is bound and not
     * connected. The loading indicator stays up until the connect callback reports success or
     * failure, and either way a toast tells the user.
     */
    private void reconnectIfNeeded() {
        BaseApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (BraceletManager.getInstance().isBound() && !BraceletManager.getInstance().isConnected()) {
                    showLoading();
                    BraceletManager.getInstance().connect(BraceletManager.getInstance().getMac(), new BLEInitCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.show(BraceletSettingActivity.this.getString(R.string.connect_success));
                            hideLoading();
                        }

                        @Override
                        public boolean onFailure(int errorCode) {
                            hideLoading();
                            ToastUtils.show(BraceletSettingActivity.this.getString(R.string.connect_fail));
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Settings are fetched every time the screen starts, so handleClick can usually find them
        // cached.
        loadBraceletSetting();
    }

    @Override
    protected void initListeners() {
        unbindView.setOnClickListener(this);
        watchesDishSetting.setOnClickListener(this);
        displaySetting.setOnClickListener(this);
        gestureSetting.setOnClickListener(this);
        autoHeatRateSetting.setOnClickListener(this);
        clockSetting.setOnClickListener(this);
        moveRemind.setOnClickListener(this);
        braceletRemind.setOnClickListener(this);
        lookForBracelet.setOnClickListener(this);
        // Disabling the MAC row leaves it visible but not tappable.
        blueToothMac.setEnabled(false);
    }

    /**
     * Fetches settings for the manager's current MAC. On success the bean is stored with
     * saveBraceletSetting, and handleClick tests that store for null. On failure only a toast is
     * shown, so the cache stays as it was.
     */
    private void loadBraceletSetting() {
        showLoading();
        InterfaceAPI.getInstance().getBraceletSetting(BraceletManager.getInstance().getMac(), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                final BraceletSettingBean bracelet = result.getData(new TypeToken<BraceletSettingBean>() {
                });
                BraceletManager.getInstance().saveBraceletSetting(bracelet);
            }

            @Override
            public void onReqFailed(JsonResponse bean, String msg) {
                hideLoading();
                ToastUtils.show(BraceletSettingActivity.this.getString(R.string.request_bracelet_setting_fail));
            }
        });
    }

    /**
     * The dialog has an empty message. Only confirming does anything: it unbinds the MAC that
     * BraceletManager holds at that moment. Cancelling just closes the dialog.
     */
    private void showUnbindDialog() {
        TipsDialog.create(this, getResources().getString(R.string.dialog_unbind_title), ""
                , getResources().getString(R.string.enter), getResources().getString(R.string.cancel), new TipsDialog.onDialogListener() {
            @Override
            public void onYes() {
                unbindBracelet(BraceletManager.getInstance().getMac());
            }

            @Override
            public void onNo() {

            }
        }).show();
    }

    /**
     * The server must accept the unbind before anything local changes. On failure the server's
     * message is shown and the bound flag, connection and screen are left alone.
     */
    private void unbindBracelet(String mac) {
        //unbind
        InterfaceAPI.getInstance().unbindDevice(mac, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse bean) {
                // Both the bracelet-specific and the general device events are posted, so
                // listeners of either kind learn that the device is now unbound.
                EventBus.getDefault().post(new BraceletBindEvent(false));
                EventBus.getDefault().post(new DeviceBindEvent(false));
                ToastUtils.show(getString(R.string.unbind_success));
                // Clears the bound flag before disconnecting, so a later reconnect check, which
                // needs isBound, will not try to reconnect.
                BraceletManager.getInstance().setBound(false);
                BraceletManager.getInstance().disconnect();
                finishActivity();
            }

            @Override
            public void onReqFailed(JsonResponse bean, String msg) {
                ToastUtils.show(msg);
            }
        });
    }


    // 添加aspectj
    private static JoinPoint.StaticPart clickJoinPoint = null;

    /**
     * Builds the static join-point description of onClick(View) that onClick reuses for every tap.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BraceletSettingActivity.java", BraceletSettingActivity.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.BraceletSettingActivity", "android.view.View", "v", "", "void"), 197);
    }

    static {
        // Runs once when the class loads, so clickJoinPoint is set before any onClick can read it.
        initJoinPoints();
    }

    /**
     * Unbinding is checked first, so it works even when no settings are cached. Any other tap with
     * no cached settings starts a new fetch and returns without opening a screen, so the user must
     * tap again after it loads. Ids with no case, such as the MAC row, fall through the switch and
     * do nothing.
     */
    static final void handleClick(BraceletSettingActivity thiz, final View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.tvUnbind) {
            thiz.showUnbindDialog();
            return;
        }
        if (BraceletManager.getInstance().getBraceletSetting() == null) {
            thiz.loadBraceletSetting();
            return;
        }
        switch (v.getId()) {
            case R.id.watchesDishSetting:
                thiz.navigateTo(WatchesDishSettingActivity.class, null);
                break;
            case R.id.displaySetting:
                thiz.navigateTo(DisplaySettingActivity.class, null);
                break;
            case R.id.gestureSetting:
                thiz.navigateTo(GestureSettingActivity.class, null);
                break;
            case R.id.autoHeatRateSetting:
                thiz.navigateTo(HeartRateSettingActivity.class, null);
                break;
            case R.id.clockSetting:
                thiz.navigateTo(ClockSettingActivity.class, null);
                break;
            case R.id.moveRemind:
                thiz.navigateTo(MoveRemindSettingActivity.class, null);
                break;
            case R.id.braceletRemind:
                thiz.navigateTo(BraceletRemindActivity.class, null);
                break;
            case R.id.lookForBracelet:
                thiz.navigateTo(BraceletLookForActivity.class, null);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            // The aspect gets the closure linked to this join point and decides whether to run it.
            // When it runs, ClickClosure.run calls handleClick with the activity, view and join
            // point stored in the closure.
            SingleClickAspect.aspectOf().aroundClick(new ClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Any throwable from the aspect or the handler leaves onClick through rethrow$, so
            // onClick needs no throws clause.
            throw rethrow$(undeclared$);
        }
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T has no effect at runtime, so the original throwable itself is thrown. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // state holds the array given to the constructor, in the order activity, view, join
            // point, matching the array built in onClick.
            BraceletSettingActivity.handleClick((BraceletSettingActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
            return null;
        }
    }
}

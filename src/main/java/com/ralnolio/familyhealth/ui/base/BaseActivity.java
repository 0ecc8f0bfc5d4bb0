/*
 * Gives every screen a shared lifecycle skeleton, an optional common title bar, a loading dialog,
 * navigation helpers and login checks. onCreate picks the layout and builds the task tip, then
 * runs the subclass hooks in a fixed order. Only afterwards does it register with EventBus, so
 * subclass subscriber methods, sticky ones included, receive events once their views exist.
 * onDestroy undoes the registration and dismisses the dialog. Login state is read from
 * SPDataManager, and LoginEvent changes are forwarded to onLoginStatusChanged.
 */
package com.ralnolio.familyhealth.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.points.HandlerTaskSuccessTip;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.SPDataManager;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.DialogLoading;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 所有Activity的父类
 * 生命周期钩子的调用顺序：initViews -> initData -> initListeners -> loadData -> afterInit
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 静态共享，引导页等非子类也通过 GuideActivity.preUtils 读写
     */
    public static PreUtils preUtils;

    protected View leftContentView;
    public TextView rightContentView;
    protected TextView titleView;
    protected View shareView;
    protected HandlerTaskSuccessTip taskSuccessTip;
    private DialogLoading loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again on every screen's create; all screens share this static field.
        preUtils = PreUtils.getInstance();
        if (shouldShowTitleBar()) {
            setContentView(R.layout.activity_base);
            // The subclass layout is inflated into the base layout's base_content frame.
            getLayoutInflater().inflate(getLayoutId(), (FrameLayout) findViewById(R.id.base_content), true);
        } else {
            setContentView(getLayoutId());
        }
        taskSuccessTip = new HandlerTaskSuccessTip(this);
        initViews();
        // A subclass that finishes inside initViews skips the remaining hooks and the EventBus
        // registration.
        if (isFinishing()) {
            return;
        }
        initData();
        initListeners();
        loadData();
        afterInit();
        // 子类的 @Subscribe 方法与登录状态通知都经 EventBus 送达；粘性事件在控件就绪后才投递
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The check covers pages that returned early from onCreate and never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Dismissed here so a dialog still showing does not outlive its window.
        hideLoading();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    /**
     * 默认加载页面数据：refreshData
     */
    protected void loadData() {
        // A subclass that overrides loadData skips refreshData unless it calls it itself.
        refreshData();
    }

    protected void afterInit() {
    }

    /**
     * 是否显示公共标题栏，页面自带标题栏时返回false
     */
    protected boolean shouldShowTitleBar() {
        return true;
    }

    public void refreshData() {
    }

    /**
     * 登录状态变化时回调，子类按需重写
     */
    protected void onLoginStatusChanged(boolean loggedIn) {
    }

    /**
     * 标题栏，在公共标题栏或页面自带的同名控件上设置
     *
     * @param left  左侧文字
     * @param title 标题
     * @param right 右侧文字
     * @param back  左侧是否返回
     */
    protected void setupToolbar(String left, String title, String right, boolean back) {
        // 公共标题栏在第一次设置时加载，自带标题栏的页面不受影响
        ViewStub titleBarStub = findViewById(R.id.title_bar_stub);
        if (titleBarStub != null) {
            // An inflated ViewStub leaves the hierarchy, so a second call finds null here and
            // reuses the bar already inflated.
            titleBarStub.inflate();
        }
        leftContentView = findViewById(R.id.tvLeftContent);
        titleView = findViewById(R.id.tvTitle);
        rightContentView = findViewById(R.id.tvRightContent);
        shareView = findViewById(R.id.ivShare);
        if (leftContentView instanceof TextView && !StringUtils.isEmpty(left)) {
            ((TextView) leftContentView).setText(left);
        }
        if (leftContentView != null) {
            // INVISIBLE rather than GONE keeps the view's space in the layout when there is
            // neither text nor back.
            leftContentView.setVisibility(back || !StringUtils.isEmpty(left) ? View.VISIBLE : View.INVISIBLE);
            if (back) {
                leftContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routed through finishActivity so a subclass override also handles the
                        // toolbar's back.
                        finishActivity();
                    }
                });
            }
        }
        if (titleView != null) {
            titleView.setText(title);
        }
        if (rightContentView != null) {
            // 右侧文字为空时不占内容，页面仍可在其上放图标
            rightContentView.setText(right);
        }
    }

    /**
     * 关闭页面（标题栏返回也走这里），子类可在关闭前处理返回结果
     */
    protected void finishActivity() {
        finish();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new DialogLoading(this);
        }
        // Repeated calls while the dialog is showing do nothing, and nothing is shown for a page
        // that is finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void navigateTo(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Must follow startActivity to apply the slide animation to this transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public void navigateAndFinish(Class<?> cls, Bundle bundle) {
        navigateTo(cls, bundle);
        finish();
    }

    public void navigateForResult(Bundle bundle, Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 拨号界面，无需拨号权限
     */
    public void callPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show("暂未提供电话号码");
        } else {
            // Opens the dialer with the number filled in; "12345" becomes tel:12345.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }

    public static boolean isLoggedIn() {
        return SPDataManager.getInstance().isLogin();
    }

    /**
     * 未登录则跳转登录页
     *
     * @return true 已登录
     */
    public boolean checkLoginOrRedirect() {
        if (isLoggedIn()) {
            return true;
        }
        // Returns false after starting the login page, so callers stop the action they guarded.
        navigateTo(LoginActivity.class, null);
        return false;
    }

    /**
     * 登录、退出时由 LoginEvent 通知
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Under EventBus's default posting mode, this runs on the thread that posted the event.
        onLoginStatusChanged(event.isLogin);
    }
}

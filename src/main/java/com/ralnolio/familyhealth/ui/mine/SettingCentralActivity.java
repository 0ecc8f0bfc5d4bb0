/*
 * Settings screen: initViews binds the views, initListeners makes this activity the click listener
 * for five of them, and initData fills in the cache size and version. Each click goes through
 * SingleClickAspect.aroundClick with a ClickClosure, whose run calls the static handleClick, which
 * dispatches on the view id. The clear-cache dialog's confirm listener clears the cache through
 * the shared cleanManager and reads the size again into cacheView.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.DataCleanManager;
import com.ralnolio.familyhealth.utils.LogoutUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class SettingCentralActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in the static block below and reused to make a join point on every click.
     */
    private static final JoinPoint.StaticPart onClickPart;
    private TextView accountManageView, versionView,
            aboutUsView, agreementView;
    /**
     * Left package-private so ClearCacheConfirmListener can update the cache label after clearing.
     */
    TextView cacheView;
    private RelativeLayout clearCacheLayout;
    private Button logoutButton;
    /**
     * Created in initData and shared with the confirm listener, so a clear-cache confirmation
     * relies on initData having run.
     */
    DataCleanManager cleanManager;

    static {
        Factory factory = new Factory("SettingCentralActivity.java", SettingCentralActivity.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.SettingCentralActivity", "android.view.View", "view", "", "void"), 64);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_central;
    }

    @Override
    protected void initData() {
        cleanManager = new DataCleanManager(this);
        // Uses cacheView and versionView, so initViews must already have assigned them.
        cacheView.setText(cleanManager.getCacheSize());
        // The version name is shown with a "v" prefix, so a name of 2.3.1 displays as v2.3.1.
        versionView.setText("v" + AppUtils.getVersionName(this));
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.setting), "", true);
        accountManageView = findViewById(R.id.tvAccountManage);
        versionView = findViewById(R.id.tvVersion);
        clearCacheLayout = findViewById(R.id.RlClearCache);
        cacheView = findViewById(R.id.tvCache);
        aboutUsView = findViewById(R.id.tvAboutUs);
        agreementView = findViewById(R.id.tvAgreement);
        logoutButton = findViewById(R.id.btnLoginOut);
    }

    @Override
    protected void initListeners() {
        accountManageView.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    static final void handleClick(SettingCentralActivity activity, View view, JoinPoint joinPoint) {
        // Only the five ids wired in initListeners reach here; any other id falls through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.tvAccountManage: //用户账户管理
                activity.navigateTo(AccountMangeActivity.class, null);
                break;
            case R.id.RlClearCache: //清除缓存
                // The dialog only shows the prompt; the cache is cleared only if the user confirms
                // and ClearCacheConfirmListener.onYes runs.
                TipsDialog.create(activity, activity.getString(R.string.clearCache), "",
                        activity.getString(R.string.enter), activity.getString(R.string.cancel), new ClearCacheConfirmListener(activity)).show();
                break;
            case R.id.tvAboutUs: //关于我们
                BaseWebViewActivity.start(activity, "https://pages.clinic-app.example/inner/#/aboutUs", activity.getString(R.string.about_us));
                break;
            case R.id.tvAgreement: //使用协议
                BaseWebViewActivity.start(activity, "https://pages.clinic-app.example/inner/#/usagreement", activity.getString(R.string.user_agreement));
                break;
            case R.id.btnLoginOut: //退出登录
                LogoutUtils.logout(activity);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        try {
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The slot order must match the casts in ClickClosure.run: activity, then view, then
            // the join point.
            Object[] args = new Object[3];
            args[0] = this;
            args[1] = view;
            args[2] = Factory.makeJP(onClickPart, this, this, view);
            // handleClick runs only if the aspect invokes the closure linked to this join point.
            aspect.aroundClick(new ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    //原样抛出切面中的异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // T is erased, so the caught throwable propagates from onClick as it is, even when it is
        // checked.
        throw (T) throwable;
    }

    static class ClearCacheConfirmListener implements TipsDialog.onDialogListener {
        final SettingCentralActivity activity;

        ClearCacheConfirmListener(SettingCentralActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onYes() {
            this.activity.cleanManager.clearCache();
            // The size is read again after clearing so the label reflects what remains.
            this.activity.cacheView.setText(this.activity.cleanManager.getCacheSize());
        }

        @Override
        public void onNo() {
        }
    }

    public static class ClickClosure extends AroundClosure {

        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // state holds the args array that onClick filled, unpacked in the same slot order.
            Object[] state = this.state;
            SettingCentralActivity.handleClick((SettingCentralActivity)
            state[0],
                    (View) state[1], (JoinPoint)state[2]);
            return null;
        }
    }
}

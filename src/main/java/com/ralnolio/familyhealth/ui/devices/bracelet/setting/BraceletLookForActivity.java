/*
 * Entry screen for finding a bracelet. As the views are set up it checks both location
 * permissions, and on API 23 and later requests both if either is missing. Tapping start goes
 * through SingleClickAspect to handleClick, which opens BraceletSearchingActivity only when
 * BlueToothUtils reports Bluetooth as enabled.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.bluetooth.BlueToothUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class BraceletLookForActivity extends BaseActivity implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart = null;
    private TextView startButton;

    static {
        initJoinPoints();
    }

    /**
     * Builds the static description of onClick that each join point uses; it runs once, from the
     * static block, when the class loads.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BraceletLookForActivity.java", BraceletLookForActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.setting.BraceletLookForActivity",
                        "android.view.View", "v", "", "void"), 61);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_look_for;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setupToolbar("", getResources().getString(R.string.look_for_bracelet), "", true);
        startButton = findViewById(R.id.tvStart);
        // The permissions are asked for as soon as the views are set up, before start can be
        // tapped.
        requestLocationPermissions();
    }

    private void requestLocationPermissions() {
        PackageManager packageManager = getPackageManager();
        int permission = packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName());
        boolean fineLocationPermited = false;
        if (permission == PackageManager.PERMISSION_GRANTED) {
            fineLocationPermited = true;
        }
        permission = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName());
        boolean coarseLocationPermited = false;
        if (permission == PackageManager.PERMISSION_GRANTED) {
            coarseLocationPermited = true;
        }
        // Below API 23 nothing is requested, because permissions are granted at install there. On
        // newer versions both are asked for together with request code 0.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!fineLocationPermited || !coarseLocationPermited) {
                String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                requestPermissions(permissions, 0);
            }
        }
    }


    @Override
    protected void initListeners() {
        startButton.setOnClickListener(this);
    }

    /**
     * When Bluetooth is off, the tap does nothing more here. navigateTo gets no extras.
     */
    static final void handleClick(BraceletLookForActivity activity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.tvStart:
                if (BlueToothUtils.isBluetoothEnabled(activity)) {
                    activity.navigateTo(BraceletSearchingActivity.class, null);
                }
                break;
            default:
                break;
        }
    }

    // Runs the click handler through SingleClickAspect.
    @Override
    public void onClick(View view) {
        try {
            // Any Throwable from building the join point, the aspect or the handler is rethrown
            // unchanged through rethrow.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, view, joinPoint};
            // The order activity, view, joinPoint must match the casts in
            // ClickClosure.run.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to the type parameter lets any Throwable, checked or not, escape without wrapping.
     * The method never returns, so callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * run ignores its argument and calls handleClick with the activity, view and join point stored
     * by onClick, in that order.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            BraceletLookForActivity.handleClick((BraceletLookForActivity) this.state[0], (View) this.state[1], (JoinPoint) this.state[2]);
            return null;
        }
    }
}

/*
 * Confirmation screen titled with the bind success string. initViews sets the toolbar and gives
 * btnMain a BloodDataClickListener, which opens the data screen and closes this one. The
 * activity's own onClick sends taps through SingleClickAspect and BloodBindSuccessClosure to
 * handleClick.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BloodBindSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The null initializer sits above the static block, so the value set by initStaticParts is
     * kept.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    private TextView lookView;
    private TextView settingView;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("BloodBindSuccessActivity.java", BloodBindSuccessActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.blood.BloodBindSuccessActivity",
                "android.view.View", "v", "", "void"), 64);
    }

    /**
     * Starts the screen without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BloodBindSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        setupToolbar("", getResources().getString(R.string.bind_success), "", true);
        lookView = findViewById(R.id.tvLook);
        settingView = findViewById(R.id.tvSetting);
        // btnMain gets its own listener object rather than this activity, so its taps do not pass
        // through this class's onClick.
        findViewById(R.id.btnMain).setOnClickListener(new BloodDataClickListener(this));

    }

    /**
     * The body is empty: a tap routed here ends once the aspect runs the closure.
     */
    static final void handleClick(BloodBindSuccessActivity activity, View v, JoinPoint joinPoint) {
    }

    // 点击先交给 SingleClickAspect 处理，再执行 handleClick
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, v, joinPoint};
            aspect.aroundClick(new BloodBindSuccessClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_blood_bindsuccess;
    }

    @Override
    protected void initData() {

    }

    /**
     * Rethrows the throwable unchanged; the erased cast skips checked-exception rules.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

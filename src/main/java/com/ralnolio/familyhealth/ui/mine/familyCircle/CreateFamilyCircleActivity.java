/*
 * Creates a family circle from a typed name. A text watcher swaps the create button's background
 * between gray and active as the field empties or fills. Clicks pass through SingleClickAspect via
 * a ClickClosure to handleCreateClick, which validates the trimmed name before calling
 * createFamilyCircle. On success it posts FamilyCircleEvent and UpdateHomePageView on the default
 * EventBus. It may finish OpenFamilyCircleActivity.current, then hands the new family id and the
 * forwarded "activity" extra to navigateAndFinish for CreateFamilySucceedActivity.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FamilyCircleInfo;
import com.ralnolio.familyhealth.mode.event.FamilyCircleEvent;
import com.ralnolio.familyhealth.mode.event.UpdateHomePageView;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

//创建家庭圈
public class CreateFamilyCircleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once by the static initializer; every onClick builds its join point from it.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private Button createButton;
    /**
     * Defaults to "". It may become null if the extras lack the "activity" key, which is why uses
     * test isEmpty first.
     */
    private String fromActivity = "";
    private EditText familyNameInput;

    static {
        initJoinPoints();
    }

    // Builds the AspectJ join point used by onClick
    private static void initJoinPoints() {
        Factory factory = new Factory("CreateFamilyCircleActivity.java", CreateFamilyCircleActivity.class);
        // Records onClick's public, single-View, void signature for the join point handed to the
        // aspect.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.CreateFamilyCircleActivity", "android.view.View", "view", "", "void"), 75);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // Without extras, fromActivity stays "", so neither the OpenFamilyCircleActivity close nor
        // the forwarded extra carries a caller name.
        if (extras != null) {
            this.fromActivity = extras.getString("activity");
        }
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.create_family_circle_title), "", true);
        this.familyNameInput = findViewById(R.id.etFamilyName);
        this.createButton = findViewById(R.id.btnCreateFamilyCircle);
    }

    @Override
    protected void initListeners() {
        this.createButton.setOnClickListener(this);
        // Only the background changes, not the enabled state. The button stays clickable with an
        // empty field, so handleCreateClick repeats the emptiness check.
        this.familyNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Uses the untrimmed text, so "   " counts as non-empty here and shows the active
                // background, while handleCreateClick trims it to empty and rejects it.
                CreateFamilyCircleActivity.this.createButton.setBackgroundResource(StringUtils.isEmpty(text) ? R.drawable.bg_btn_gray_radius : R.drawable.btn_click_bg);
            }
        });
    }

    private void createFamilyCircle(String familyName) {
        // Both callbacks call hideLoading first, so the loading state always ends.
        showLoading();
        InterfaceAPI.getInstance().createFamilyCircle(familyName, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                CreateFamilyCircleActivity.this.hideLoading();
                // The parsed info supplies the familyId passed on to the success screen.
                FamilyCircleInfo familyCircleInfo = jsonResponse.getData(FamilyCircleInfo.class);
                ToastUtils.show("创建成功");
                // Both events are posted before any screen is finished, so subscribers hear of the
                // new circle first.
                EventBus.getDefault().post(new FamilyCircleEvent());
                UpdateHomePageView updateHomePageView = new UpdateHomePageView();
                EventBus.getDefault().post(updateHomePageView);
                // Closes the open-circle screen only when this screen was started from it and its
                // static reference is still set.
                if (!StringUtils.isEmpty(CreateFamilyCircleActivity.this.fromActivity) && CreateFamilyCircleActivity.this.fromActivity.equals(OpenFamilyCircleActivity.class.getSimpleName())
                        && OpenFamilyCircleActivity.current != null) {
                    OpenFamilyCircleActivity.current.finish();
                }
                // The keys "familyId" and "activity" match the extras CreateFamilySucceedActivity
                // reads.
                Bundle bundle = new Bundle();
                bundle.putString("familyId", familyCircleInfo.getFamilyId());
                // Forwards the original caller so the success screen can also close
                // OpenFamilyCircleActivity.
                bundle.putString("activity", CreateFamilyCircleActivity.this.fromActivity);
                CreateFamilyCircleActivity.this.navigateAndFinish(CreateFamilySucceedActivity.class, bundle);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMessage) {
                CreateFamilyCircleActivity.this.hideLoading();
                // Failure keeps this screen open with its input, so the user can retry.
                ToastUtils.show(errorMessage);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_family_circle;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order {activity, view, joinPoint} must match the indices read in
            // CreateFamilyCircleActivity.ClickClosure.run.
            aspect.aroundClick(new ClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows the aspect's or handler's throwable unchanged.
            throw rethrow(throwable);
        }
    }

    /**
     * There are three outcomes. An empty trimmed name shows a fixed prompt toast. A name that
     * passes StringUtils.isValidName starts the request. Any other name shows the
     * intput_family_name toast.
     */
    static final void handleCreateClick(CreateFamilyCircleActivity createFamilyCircleActivity, View view, JoinPoint joinPoint) {
        if (view.getId() == R.id.btnCreateFamilyCircle) {
            String familyName = createFamilyCircleActivity.familyNameInput.getText().toString().trim();
            if (StringUtils.isEmpty(familyName)) {
                ToastUtils.show("请输入家庭圈名称");
            } else if (StringUtils.isValidName(familyName)) {
                createFamilyCircleActivity.createFamilyCircle(familyName);
            } else {
                ToastUtils.show(createFamilyCircleActivity.getString(R.string.intput_family_name));
            }
        }
    }

    /**
     * Generic trick to throw a checked throwable without declaring or wrapping it. It never
     * actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * run ignores its arguments and unpacks the stored state array in the order onClick built it.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] arguments) {
            Object[] state = this.state;
            CreateFamilyCircleActivity.handleCreateClick((CreateFamilyCircleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

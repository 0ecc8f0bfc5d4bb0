/*
 * Lets the user ask to join a family circle by typing its id. Clicks on the send button go from
 * onClick to SingleClickAspect.aroundClick, wrapped in a ClickClosure. handleSendClick runs only
 * when the aspect invokes that closure; it checks the trimmed id and then calls sendApplyRequest.
 * On success a tips dialog is shown, and its onYes closes this screen, plus
 * OpenFamilyCircleActivity.current when the "activity" extra names that class. On failure the user
 * sees either a toast or a dialog built from an ExceptionHint.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.ExceptionHint;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

//申请加入家庭圈

public class ApplyJoinFamilyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the caller's simple class name. initData reads the literal "activity" rather than
     * this constant, so the two must stay equal.
     */
    public static final String EXTRA_ACTIVITY = "activity";
    /**
     * Built once by the static initializer and shared by all instances. onClick passes it to
     * Factory.makeJP, so it must be set before any click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private Button applyButton;
    /**
     * Stays "" when the intent has no extras. Bundle.getString returns null for a missing key, so
     * the later checks call isEmpty before equals.
     */
    private String fromActivity = "";
    private TextView familyIdInput;

    static {
        initJoinPoints();
    }

    // Builds the AspectJ join point used by onClick
    private static void initJoinPoints() {
        Factory factory = new Factory("ApplyJoinFamilyActivity.java", ApplyJoinFamilyActivity.class);
        // Describes onClick's signature (public, one View parameter named view, void) for the join
        // point handed to the aspect.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.ApplyJoinFamilyActivity", "android.view.View", "view", "", "void"), 58);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // A launch without a bundle leaves fromActivity as "".
        if (extras != null) {
            this.fromActivity = extras.getString("activity");
        }
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.apply_join_family), "", true);
        this.familyIdInput = findViewById(R.id.etFamilyId);
        this.applyButton = findViewById(R.id.btnSendApply);
    }

    @Override
    protected void initListeners() {
        this.applyButton.setOnClickListener(this);
    }

    private void sendApplyRequest(String familyId) {
        // Both callbacks call hideLoading first, so the indicator closes on either outcome.
        showLoading();
        InterfaceAPI.getInstance().applyJoinFamily(familyId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                ApplyJoinFamilyActivity.this.hideLoading();
                TipsDialog.create(ApplyJoinFamilyActivity.this, ApplyJoinFamilyActivity.this.getString(R.string.apply_join_family_audit), "", ApplyJoinFamilyActivity.this.getString(R.string.know), new TipsDialog.onDialogListener() {
                    @Override
                    public void onYes() {
                        // Short-circuit order: equals runs only on a non-empty name, and finish
                        // runs only while the static current is still set.
                        if (!StringUtils.isEmpty(ApplyJoinFamilyActivity.this.fromActivity) && ApplyJoinFamilyActivity.this.fromActivity.equals(OpenFamilyCircleActivity.class.getSimpleName())
                                && OpenFamilyCircleActivity.current != null) {
                            OpenFamilyCircleActivity.current.finish();
                        }
                        ApplyJoinFamilyActivity.this.finish();
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMessage) {
                ApplyJoinFamilyActivity.this.hideLoading();
                // The hint payload is parsed before the code is checked.
                ExceptionHint exceptionHint = jsonResponse.getData(ExceptionHint.class);
                // Only code "010" that carries a hint gets a dialog. A "010" response with a null
                // hint, or any other code, falls back to a toast of errorMessage.
                if (exceptionHint == null || !jsonResponse.getCode().equals("010")) {
                    ToastUtils.show(errorMessage);
                } else {
                    // Title and content are joined by a newline. Both callbacks are empty, so the
                    // dialog only informs and leaves the screen open.
                    TipsDialog.create(ApplyJoinFamilyActivity.this, exceptionHint.getTitle() + "\n" + exceptionHint.getContent(), "", ApplyJoinFamilyActivity.this.getString(R.string.know), new TipsDialog.onDialogListener() {
                        @Override
                        public void onYes() {

                        }

                        @Override
                        public void onNo() {

                        }
                    }).show();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_join_family;
    }

    @Override
    public void onClick(View view) {
        try {
            // This activity is both the this-object and the target, and the view is the single
            // argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order {activity, view, joinPoint} must match the indices read in
            // ApplyJoinFamilyActivity.ClickClosure.run.
            aspect.aroundClick(new ClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows whatever the aspect or handler threw, without wrapping it.
            throw rethrow(throwable);
        }
    }

    /**
     * A whitespace-only id trims to empty and only triggers the input_family_id toast. For
     * example, "  123 " is sent as "123".
     */
    static final void handleSendClick(ApplyJoinFamilyActivity applyJoinFamilyActivity, View view, JoinPoint joinPoint) {
        if (view.getId() == R.id.btnSendApply) {
            String familyId = applyJoinFamilyActivity.familyIdInput.getText().toString().trim();
            if (StringUtils.isEmpty(familyId)) {
                ToastUtils.show(applyJoinFamilyActivity.getString(R.string.input_family_id));
            } else {
                applyJoinFamilyActivity.sendApplyRequest(familyId);
            }
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked throwables pass through
     * unwrapped. The method never returns; its RuntimeException return type only lets callers
     * write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Carries the {activity, view, joinPoint} array given to its constructor. run ignores its
     * arguments parameter and reads that stored state instead.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] arguments) {
            Object[] state = this.state;
            ApplyJoinFamilyActivity.handleSendClick((ApplyJoinFamilyActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

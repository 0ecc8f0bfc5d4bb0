/*
 * Lets the user edit a family circle's name and send it to the server. initViews binds the
 * EditText and clear icon and attaches a watcher that shows the icon only while the trimmed text
 * is non-empty. initData relies on that binding, because it fills the field from the Intent
 * extras. Clicks on the clear icon and the toolbar's right-hand text go through onClick, which
 * wraps them for SingleClickAspect; the closure then calls handleClick. A name that passes both
 * checks is stored in familyName and sent by submitFamilyName, whose success posts a
 * FamilyCircleEvent and returns the name to the caller as the activity result.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.event.FamilyCircleEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class FamilyNameSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared with FamilySetActivity, which puts both into the launch bundle and reads
     * FAMILY_NAME_KEY back from the result Intent.
     */
    public static final String FAMILY_NAME_KEY = "familyName";
    public static final String FAMILY_ID_KEY = "familyId";

    // join point of onClick, handed to SingleClickAspect
    private static JoinPoint.StaticPart onClickStaticPart;

    private ImageView clearButton;
    private EditText nameEdit;

    /**
     * Starts as the name passed in, then is overwritten with the trimmed input on each submit
     * click; the success callback returns this field.
     */
    private String familyName;
    /**
     * Comes only from the launch extras and is sent unchanged with the update; it stays null when
     * the Intent has no extras.
     */
    private String familyId;

    static {
        initJoinPoints();
    }

    /**
     * Builds the static description of onClick once per class load; each click later pairs it with
     * the current activity and view.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("FamilyNameSetActivity.java", FamilyNameSetActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.FamilyNameSetActivity",
                        "android.view.View", "view", "", "void"), 85);
    }

    @Override
    protected void initData() {
        // Without extras both fields stay null, and setText(null) leaves the field empty.
        if(getIntent().getExtras()!=null){
            familyName = getIntent().getExtras().getString(FAMILY_NAME_KEY);
            familyId = getIntent().getExtras().getString(FAMILY_ID_KEY);
        }
        // Setting the text fires the watcher attached in initViews, so the clear icon is already
        // visible when the initial name is not blank.
        nameEdit.setText(familyName);
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.family_name_set), getString(R.string.finish), true);
        nameEdit = findViewById(R.id.etFamilyName);
        clearButton = findViewById(R.id.ivClear);

        setupNameWatcher();
    }

    @Override
    protected void initListeners() {
        this.clearButton.setOnClickListener(this);
        // handleClick submits only when this view's id is R.id.tvRightContent.
        this.rightContentView.setOnClickListener(this);
    }

    private void setupNameWatcher(){
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = nameEdit.getText().toString().trim();
                // Whitespace-only input counts as empty, so "  " hides the icon.
                clearButton.setVisibility(!StringUtils.isEmpty(str)? View.VISIBLE:View.GONE);
            }
        });
    }

    // click body, run by SingleClickAspect through FamilyNameSetActivity.ClickClosure
    static final void handleClick(FamilyNameSetActivity activity, View v, JoinPoint joinPoint) {
        // Views with any other id fall through and do nothing.
        switch (v.getId()){
            case R.id.ivClear:
                activity.nameEdit.setText("");
                break;
            case R.id.tvRightContent:
                // The trimmed input is stored before validation, so submitFamilyName sends exactly
                // the checked value; " Home " becomes "Home".
                activity.familyName = activity.nameEdit.getText().toString().trim();
                if(StringUtils.isEmpty(activity.familyName)){
                    ToastUtils.show("请输入家庭圈名称");
                    return;
                }
                // StringUtils.isValidName decides which names are accepted; a rejected name shows
                // the intput_family_name message and no request is sent.
                if(!StringUtils.isValidName(activity.familyName)){
                    ToastUtils.show(activity.getString(R.string.intput_family_name));
                    return;
                }
                activity.submitFamilyName();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each click builds a join point with this activity as both this and target and the
            // clicked view as the argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            // handleClick runs only if the aspect's aroundClick advice proceeds through the
            // closure.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void submitFamilyName() {
        // Sends the value stored by the click handler. On failure the error message is shown and
        // the screen stays open.
        InterfaceAPI.getInstance().updateFamilyName(familyId, familyName, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                // The event is posted before finishing, and the result Intent carries the new name
                // so FamilySetActivity can update its label without reloading.
                EventBus.getDefault().post(new FamilyCircleEvent());
                Intent data = new Intent();
                data.putExtra(FAMILY_NAME_KEY, familyName);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_name_set;
    }

    // rethrows the advice's Throwable unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * run casts state by index, so the array must keep the order activity, view, join point that
     * onClick builds.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            FamilyNameSetActivity.handleClick((FamilyNameSetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

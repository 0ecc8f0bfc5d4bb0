/*
 * Sends an invitation for a phone number to join a family. The intent gives the family id and the
 * name of the screen that opened this one. The send button's click goes through
 * SingleClickAspect.aroundClick and ClickClosure.run to handleClick, which checks the phone number
 * before calling sendInvite. On success, a dialog's confirm posts FamilyCircleEvent, closes the
 * opening screen through its static instance when the name matches, then finishes. A failure with
 * code "010" and a hint body shows the hint in a dialog; any other failure shows a toast.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.ExceptionHint;
import com.ralnolio.familyhealth.mode.event.FamilyCircleEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * 邀请加入家庭
 */
public class InvateJoinFamilyActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_FAMILY_ID = "familyId";
    /**
     * Holds a screen's class name as a string, compared in the success dialog to decide which
     * earlier screen to close.
     */
    public static final String EXTRA_ACTIVITY = "activity";
    /**
     * Built once per class load and reused for every click's join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    private Button inviteButton;
    private String familyId;
    private EditText familyNameInput;
    private EditText remarkInput;

    /**
     * Keeps the empty default only when the intent has no extras; otherwise it takes whatever the
     * extra holds.
     */
    private String sourceActivity = "";

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("InvateJoinFamilyActivity.java", InvateJoinFamilyActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.InvateJoinFamilyActivity",
                "android.view.View", "view", "", "void"), 64);
    }

    @Override
    protected void initData() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Passed unchanged to inviteJoinFamily as the family to join.
            familyId = extras.getString(EXTRA_FAMILY_ID);
            sourceActivity = extras.getString(EXTRA_ACTIVITY);
        }

    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.invite_join_family), "", true);
        familyNameInput = findViewById(R.id.etFamilyName);
        remarkInput = findViewById(R.id.etSetRemark);
        inviteButton = findViewById(R.id.btnSendInvite);
    }

    @Override
    protected void initListeners() {
        // Only the send button uses this listener, and handleClick also checks its id.
        inviteButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invate_join_family;
    }

    static final void handleClick(InvateJoinFamilyActivity activity, View v, JoinPoint point) {

        if (v.getId() == R.id.btnSendInvite) {

            // The first input's text is treated as the invitee's phone number.
            String familyPhone = activity.familyNameInput.getText().toString().trim();
            String remark = activity.remarkInput.getText().toString().trim();

            // Checked before the format test, so blank input gets the "enter phone" message rather
            // than "invalid number".
            if (StringUtils.isEmpty(familyPhone)) {
                ToastUtils.showToast(activity.getString(R.string.input_family_circle_phone));
                return;
            }

            if (!AppUtils.isPhoneNumber(familyPhone)) {
                ToastUtils.showToast(activity.getString(R.string.input_right_phone_number));
                return;
            }

            if (StringUtils.isEmpty(remark)) {
                remark = "";
            }

            // Runs only after both checks pass; the remark is optional.
            activity.sendInvite(familyPhone, remark);
        }


    }

    /** 点击交给 SingleClickAspect 处理，防止重复点击 */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] os = {this, v, point};
            // The array order {activity, view, join point} must match the casts in
            // InvateJoinFamilyActivity.ClickClosure.run.
            aspect.aroundClick(new ClickClosure(os).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Passes any Throwable from the aspect through unchanged.
            throw rethrow(throwable);
        }
    }

    /** 发送邀请 */
    private void sendInvite(String familyPhone, String remark) {

        // Both callbacks call hideLoading before anything else, so the spinner never outlives the
        // request.
        showLoading();

        InterfaceAPI.getInstance().inviteJoinFamily(familyPhone, remark, familyId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                TipsDialog.create(InvateJoinFamilyActivity.this,
                        getString(R.string.dialog_send_notification),
                        "",
                        getString(R.string.know),
                        new TipsDialog.onDialogListener() {
                            @Override
                            public void onYes() {

                                // Posted before any screen closes, so listeners get it whichever
                                // path follows.
                                EventBus.getDefault().post(new FamilyCircleEvent());

                                // At most one earlier screen is closed: the one whose name matches
                                // sourceActivity and whose static instance is still set.
                                if (!StringUtils.isEmpty(sourceActivity) && sourceActivity.equals("CreateFamilySucceedActivity")
                                        && CreateFamilySucceedActivity.instance != null) {
                                    CreateFamilySucceedActivity.instance.finish();
                                } else if (!StringUtils.isEmpty(sourceActivity) && sourceActivity.equals("FamilySetActivity")
                                        && FamilySetActivity.instance != null) {
                                    FamilySetActivity.instance.finish();
                                }

                                // Always runs after the optional close, so this screen leaves in
                                // every confirm path.
                                finish();
                            }

                            @Override
                            public void onNo() {

                            }
                        }).show();

            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                hideLoading();

                // The failure body is parsed as ExceptionHint. The dialog needs both a non-null
                // hint and code "010"; for example, title "A" and content "B" display as "A\nB".
                ExceptionHint exceptionHint = jsonResponse.getData(ExceptionHint.class);
                if (exceptionHint != null && jsonResponse.getCode().equals("010")) {
                    String dialogContent = exceptionHint.getTitle() + "\n" + exceptionHint.getContent();
                    TipsDialog.create(InvateJoinFamilyActivity.this,
                            dialogContent,
                            "",
                            getString(R.string.know),
                            new TipsDialog.onDialogListener() {
                                @Override
                                public void onYes() {

                                }

                                @Override
                                public void onNo() {

                                }
                            }).show();
                } else {
                    // Any other failure falls back to the request's error message.
                    ToastUtils.showToast(errorMsg);
                }
            }
        });

    }

    /** 不声明地抛出受检异常 */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so checked exceptions leave without being declared.
        throw (T) thrown;
    }

    /**
     * Unpacks {activity, view, join point} from the constructor's array in the order onClick
     * builds it.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            InvateJoinFamilyActivity.handleClick((InvateJoinFamilyActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

}

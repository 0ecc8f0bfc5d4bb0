/*
 * Shows one family member's profile, fetched by the "familyUserId" extra as soon as initData runs.
 * The success callback writes into the views bound in initViews and keeps the portrait URL as a
 * view tag and the remark in a field. Clicks pass through SingleClickAspect to handleClick. A
 * portrait click opens ImageViewActivity with the stored URL. A set-remark click opens
 * FamilySetRemarkActivity with the user id and current remark. When this instance is registered
 * with EventBus, a FamilySetEvent updates both the shown remark and the stored one, so the next
 * edit starts from the new value.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FamilyInfo;
import com.ralnolio.familyhealth.mode.event.FamilySetEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.mine.ImageViewActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.CircleImageView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

//家人信息
public class FamilyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once in the static block and used by every onClick call.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    private TextView ageView;
    private TextView heightView;
    public static final String EXTRA_FAMILY_USER_ID = "familyUserId";
    /**
     * Defaults to 0 if the extras are absent or lack the key, and the request is then sent with 0.
     */
    private int familyUserId;
    private TextView remarkView, nickNameView, nameView, sexView, phoneView, setRemarkView, weightView;
    private CircleImageView portraitView;
    /**
     * Last known remark. It is filled from the response, replaced by onUpdateRemark, and sent to
     * FamilySetRemarkActivity.
     */
    private String remark;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FamilyInfoActivity.java", FamilyInfoActivity.class);
        // Describes onClick's public, single-View, void signature for the join point passed to the
        // aspect.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.FamilyInfoActivity", "android.view.View", "view", "", "void"), 79);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.familyUserId = extras.getInt("familyUserId", 0);
        }
        // Runs even without extras, so a profile request always goes out when initData runs.
        loadFamilyInfo();
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.family_info), "", true);
        this.portraitView = findViewById(R.id.ivFamilyPortrait);
        this.remarkView = findViewById(R.id.tvFamilyRemark);
        this.setRemarkView = findViewById(R.id.tvFamilySetRemark);
        this.nickNameView = findViewById(R.id.tvFamilyNickName);
        this.nameView = findViewById(R.id.tvFamilyName);
        this.sexView = findViewById(R.id.tvFamilyrSex);
        this.ageView = findViewById(R.id.tvFamilyAge);
        this.heightView = findViewById(R.id.tvFamilyHeight);
        this.weightView = findViewById(R.id.tvFamilyWeight);
        this.phoneView = findViewById(R.id.tvFamilyPhone);
    }

    // Loads the family member's profile and fills the views
    private void loadFamilyInfo() {
        showLoading();
        // The callbacks touch the views found in initViews, so those must be bound by the time the
        // response arrives.
        InterfaceAPI.getInstance().getFamilyUserInfo(this.familyUserId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                FamilyInfoActivity.this.hideLoading();
                FamilyInfo familyInfo = jsonResponse.getData(FamilyInfo.class);
                // An empty URL shows default_head_icon instead of loading through Glide.
                if (!StringUtils.isEmpty(familyInfo.getPortraitUrl())) {
                    Glide.with(FamilyInfoActivity.this).load(familyInfo.getPortraitUrl()).into(FamilyInfoActivity.this.portraitView);
                } else {
                    FamilyInfoActivity.this.portraitView.setImageResource(R.drawable.default_head_icon);
                }
                // The tag is set whether or not the URL is empty, keyed by the portrait's own id,
                // and read back in handleClick.
                FamilyInfoActivity.this.portraitView.setTag(R.id.ivFamilyPortrait, familyInfo.getPortraitUrl());
                FamilyInfoActivity.this.remark = familyInfo.getRemark();
                // The remark is written unconditionally. Name and nickname only overwrite the
                // layout text when they are non-empty.
                FamilyInfoActivity.this.remarkView.setText(familyInfo.getRemark());
                if (!StringUtils.isEmpty(familyInfo.getName())) {
                    FamilyInfoActivity.this.nameView.setText(familyInfo.getName());
                }
                if (!StringUtils.isEmpty(familyInfo.getNickName())) {
                    FamilyInfoActivity.this.nickNameView.setText(familyInfo.getNickName());
                }
                // Gender 1 shows male and 2 shows female; any other value leaves the sex view's
                // text unchanged.
                if (familyInfo.getGender() == 1) {
                    FamilyInfoActivity.this.sexView.setText(FamilyInfoActivity.this.getString(R.string.male));
                } else if (familyInfo.getGender() == 2) {
                    FamilyInfoActivity.this.sexView.setText(FamilyInfoActivity.this.getString(R.string.female));
                }
                // Age is an object and may be null. For example, 30 shows "30岁".
                if (familyInfo.getAge() != null) {
                    FamilyInfoActivity.this.ageView.setText(familyInfo.getAge() + "岁");
                }
                // Height and weight show only when positive. For example, 170 shows "170cm" and 0
                // leaves the text as it was.
                if (familyInfo.getHeight() > 0) {
                    FamilyInfoActivity.this.heightView.setText(familyInfo.getHeight() + "cm");
                }
                if (familyInfo.getWeight() > 0) {
                    FamilyInfoActivity.this.weightView.setText(familyInfo.getWeight() + "kg");
                }
                // The mobile number is set without an emptiness check.
                FamilyInfoActivity.this.phoneView.setText(familyInfo.getMobile());
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMessage) {
                FamilyInfoActivity.this.hideLoading();
                // On failure the views keep their layout text, and the portrait tag and remark
                // stay unset.
                ToastUtils.show(errorMessage);
            }
        });
    }

    @Override
    protected void initListeners() {
        // Only these two views are registered; handleClick ignores any other id.
        this.setRemarkView.setOnClickListener(this);
        this.portraitView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_info;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order {activity, view, joinPoint} must match the indices read in
            // FamilyInfoActivity.ClickClosure.run.
            aspect.aroundClick(new ClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void handleClick(FamilyInfoActivity familyInfoActivity, View view, JoinPoint joinPoint) {
        int id = view.getId();
        if (id == R.id.ivFamilyPortrait) {
            // Reads the URL stored by the load callback. Before the response arrives the tag is
            // null, and that null goes into the bundle.
            String portraitUrl = (String) view.getTag(R.id.ivFamilyPortrait);
            Bundle bundle = new Bundle();
            bundle.putString("url", portraitUrl);
            familyInfoActivity.navigateTo(ImageViewActivity.class, bundle);
        } else if (id == R.id.tvFamilySetRemark) {
            Bundle bundle = new Bundle();
            bundle.putInt("familyUserId", familyInfoActivity.familyUserId);
            // Sends the latest remark, which may come from the response or from a FamilySetEvent.
            bundle.putString("remark", familyInfoActivity.remark);
            familyInfoActivity.navigateTo(FamilySetRemarkActivity.class, bundle);
        }
    }

    /**
     * Shows the remark carried by a posted FamilySetEvent and keeps it for the next set-remark
     * screen.
     */
    @Subscribe
    public void onUpdateRemark(FamilySetEvent familySetEvent) {
        // Updates the field as well as the view, so a second trip to the set-remark screen starts
        // from the new value.
        this.remark = familySetEvent.remark;
        this.remarkView.setText(familySetEvent.remark);
    }

    /**
     * Rethrows any throwable from the aspect without wrapping, and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * run ignores its arguments and casts the stored state in the order onClick built it.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] arguments) {
            Object[] state = this.state;
            FamilyInfoActivity.handleClick((FamilyInfoActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

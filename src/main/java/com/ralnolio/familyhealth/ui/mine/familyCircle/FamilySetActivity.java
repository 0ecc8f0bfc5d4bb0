/*
 * Shows a family circle's name and members in a list and offers renaming, inviting and dismissing
 * the circle. initData reads the family id from the extras and turns off paging and
 * pull-to-refresh; loadFamilyMembers then fills the name label and items from one getFamilyInfo
 * request. Clicks on the name row, invite button and dismiss text pass through onClick and
 * SingleClickAspect to handleClick, which opens FamilyNameSetActivity for a result, opens
 * InvateJoinFamilyActivity, or shows a confirmation dialog. Each row's remove icon gets a
 * RemoveMemberClickListener, and RemoveMemberListener later edits this activity's items and
 * adapter directly. The dismiss dialog's DismissFamilyListener calls back into dismissFamily.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FamilySet;
import com.ralnolio.familyhealth.mode.event.FamilyCircleEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class FamilySetActivity extends BaseRecyclerActivity<FamilySet.FamilyUser> implements View.OnClickListener {

    // join point of onClick, handed to SingleClickAspect
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Points at the latest instance; initData assigns it and onDestroy clears it.
     */
    public static FamilySetActivity instance;

    /**
     * Callers must start this activity with extras that hold this key, because initData reads
     * getExtras() directly.
     */
    public static final String FAMILY_ID_KEY = "familyId";
    /**
     * Matched in onActivityResult to recognise a return from FamilyNameSetActivity.
     */
    public static final int REQUEST_CODE_EDIT_NAME = 0x0037;

    private RelativeLayout familyRow;
    private TextView familyNameText;
    private TextView dismissFamilyText;
    private Button inviteButton;

    /**
     * Set once in initData and passed to the rename screen, the invite screen and the info and
     * dismiss requests.
     */
    private String familyId;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FamilySetActivity.java", FamilySetActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.FamilySetActivity",
                        "android.view.View", "view", "", "void"), 82);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.family_set), "", true);
        this.familyRow = findViewById(R.id.rlFamily);
        this.familyNameText = findViewById(R.id.tvFamilyName);
        this.dismissFamilyText = findViewById(R.id.tvDismissFamily);
        this.inviteButton = findViewById(R.id.btnInviteFamilyCircle);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        this.familyRow.setOnClickListener(this);
        this.dismissFamilyText.setOnClickListener(this);
        this.inviteButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        instance = this;
        familyId = getIntent().getExtras().getString(FAMILY_ID_KEY);
        // With loading more and pull refresh disabled, the list is filled only by the single
        // request in loadFamilyMembers.
        this.recyclerView.setLoadingMoreEnabled(false);
        this.recyclerView.setPullRefreshEnabled(false);
        loadFamilyMembers();
    }

    // click body, run by SingleClickAspect through FamilySetActivity.ClickClosure
    static final void handleClick(FamilySetActivity activity, View v, JoinPoint joinPoint) {
        switch (v.getId()){
            case R.id.rlFamily:
                Bundle bundle = new Bundle();
                // The rename screen gets the name currently shown, trimmed, plus the family id;
                // its result comes back through onActivityResult with REQUEST_CODE_EDIT_NAME.
                bundle.putString(FamilyNameSetActivity.FAMILY_NAME_KEY, activity.familyNameText.getText().toString().trim());
                bundle.putString(FamilyNameSetActivity.FAMILY_ID_KEY, activity.familyId);
                activity.navigateForResult(bundle, FamilyNameSetActivity.class, REQUEST_CODE_EDIT_NAME);
                break;
            case R.id.btnInviteFamilyCircle:
                Bundle data = new Bundle();
                // InvateJoinFamilyActivity receives this screen's name under "activity" and the id
                // under the literal "familyId", which equals FAMILY_ID_KEY.
                data.putString("activity", "FamilySetActivity");
                data.putString("familyId", activity.familyId);
                activity.navigateTo(InvateJoinFamilyActivity.class, data);
                break;
            case R.id.tvDismissFamily:
                // Confirming runs DismissFamilyListener.onYes, which calls dismissFamily;
                // cancelling does nothing.
                TipsDialog.create(activity,
                        activity.getString(R.string.dialog_dismiss_family), "",
                        activity.getString(R.string.enter), activity.getString(R.string.cancel),
                        new DismissFamilyListener(activity)).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, v, joinPoint};
            // handleClick runs only if the aspect's advice proceeds through ClickClosure.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request code leaves the label unchanged; a saved rename
        // replaces it with the name returned under FAMILY_NAME_KEY.
        if(resultCode == Activity.RESULT_OK && requestCode==REQUEST_CODE_EDIT_NAME){
            String familyName = data.getStringExtra(FamilyNameSetActivity.FAMILY_NAME_KEY);
            familyNameText.setText(familyName);
        }
    }

    @Override
    public void loadData(int page) {
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new FamilyHolde(view);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FamilyHolde vh = (FamilyHolde) holder;
        // items is filled by loadFamilyMembers, and position indexes it directly.
        FamilySet.FamilyUser member = this.items.get(position);
        vh.remarkText.setText(member.getRemark());
        // A null age shows an empty label; an age of 30 shows "30岁".
        vh.ageText.setText(member.getAge()!=null? (member.getAge()+"岁"): "");
        // Gender 1 shows male and 2 shows female. Any other value shows an empty string.
        if(member.getGender() == 1){
            vh.sexText.setText(this.getString(R.string.male));
        }else if(member.getGender() == 2){
            vh.sexText.setText(this.getString(R.string.female));
        }else{
            vh.sexText.setText("");
        }
        // INVISIBLE keeps the icon's space in admin rows. The listener below is still attached.
        vh.removeButton.setVisibility(member.isAdmin()?View.INVISIBLE:View.VISIBLE);
        // A new listener on each bind ties the icon to this position's member and replaces any
        // listener left on a recycled holder.
        vh.removeButton.setOnClickListener(new RemoveMemberClickListener(this, member));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_family_set_list;
    }

    /**
     * showLoading is paired with hideLoading on both success and failure.
     */
    private void loadFamilyMembers(){
        showLoading();
        InterfaceAPI.getInstance().getFamilyInfo(familyId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                FamilySet familySet = jsonResponse.getData(FamilySet.class);
                familyNameText.setText(familySet.getFamilyName());
                List<FamilySet.FamilyUser> users = familySet.getFamilyUserList();
                // Members are appended to items rather than replacing them. initData is the only
                // caller, so the list is filled once.
                items.addAll(users);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Package-private; called from DismissFamilyListener.onYes. On success the toast and
     * FamilyCircleEvent come before finish, and on failure the screen stays open and shows the
     * error.
     */
    final void dismissFamily(){
        InterfaceAPI.getInstance().dismissFamily(this.familyId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                ToastUtils.show(getString(R.string.dismiss_succeed));
                EventBus.getDefault().post(new FamilyCircleEvent());
                finish();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });
    }

    // rethrows the advice's Throwable unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * bindViewHolder casts every holder to this type, which holds because createViewHolder creates
     * only FamilyHolde.
     */
    class FamilyHolde extends RecyclerView.ViewHolder{

        private TextView remarkText;
        private TextView sexText;
        private TextView ageText;
        private ImageView removeButton;

        public FamilyHolde(View itemView) {
            super(itemView);
            this.remarkText = itemView.findViewById(R.id.tvRemark);
            this.sexText = itemView.findViewById(R.id.tvFamilySex);
            this.ageText = itemView.findViewById(R.id.tvFamilyAge);
            this.removeButton = itemView.findViewById(R.id.ivRemove);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is being destroyed from clearing a
        // reference that a newer instance has set.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_set;
    }

    /**
     * run casts state by index, so onClick must build the array as activity, view, join point.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            FamilySetActivity.handleClick((FamilySetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

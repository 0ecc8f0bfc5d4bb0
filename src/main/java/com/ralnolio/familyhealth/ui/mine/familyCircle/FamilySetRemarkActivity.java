/*
 * Lets the user change the remark name shown for a family member. The intent supplies the member's
 * id and current remark, and a grid of suggested remarks is fetched once. Tapping a suggestion
 * copies it into the text field, and the toolbar's right button saves it. Both kinds of click pass
 * a closure to SingleClickAspect.aroundClick, and that closure's run unpacks {receiver, view, join
 * point} and calls the matching static handleClick. initData writes to remarkInput, which is
 * assigned in initViews, so initViews must run first.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.event.FamilyCircleEvent;
import com.ralnolio.familyhealth.mode.event.FamilySetEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/** 设置家人备注名 */
public class FamilySetRemarkActivity extends BaseRecyclerActivity<String> implements View.OnClickListener {

    /**
     * Intent extra keys; the user id is read with getInt and defaults to 0 when the key is absent.
     */
    public static final String EXTRA_FAMILY_USER_ID = "familyUserId";
    public static final String EXTRA_REMARK = "remark";

    /**
     * Built once per class load by initJoinPoints and shared by the join point of every click on
     * this activity.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * Stays 0 if the intent carries no extras and is then sent unchanged to setFamilyRemark.
     */
    private int familyUserId;
    /**
     * Holds the intent's value first, then handleClick overwrites it with the trimmed input; the
     * success callback posts this field in FamilySetEvent.
     */
    private String remark;

    /**
     * Assigned in initViews and read by both handleClick methods: the toolbar one submits it, the
     * grid one writes into it.
     */
    EditText remarkInput;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("FamilySetRemarkActivity.java", FamilySetRemarkActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.FamilySetRemarkActivity",
                "android.view.View", "view", "", "void"), 78);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            remark = extras.getString(EXTRA_REMARK);
            familyUserId = extras.getInt(EXTRA_FAMILY_USER_ID, 0);
        }
        remarkInput.setText(remark);
        // Suggestions come as one fixed list, so paging and pull-to-refresh are off and loadData
        // is left empty.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        loadRemarkList();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.set_remark_name), getString(R.string.finish), true);
        remarkInput = findViewById(R.id.etFamilyRemark);
        // Five columns, so for example 12 suggestions fill rows of 5, 5 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        rightContentView.setOnClickListener(this);
    }

    /**
     * This is the real click body, reached through FamilySetRemarkActivity.ClickClosure. It acts
     * only when the view id is R.id.tvRightContent.
     */
    static final void handleClick(FamilySetRemarkActivity activity, View v, JoinPoint point) {

        if (v.getId() == R.id.tvRightContent) {
            // Trimmed before the check and the save, so input " Mom " is stored and sent as "Mom".
            activity.remark = activity.remarkInput.getText().toString().trim();
            if (StringUtils.isEmpty(activity.remark)) {
                ToastUtils.showToast("请填写备注");
                return;
            }

            activity.submitRemark();

        }

    }

    /** 点击交给 SingleClickAspect 处理，防止重复点击 */
    @Override
    public void onClick(View v) {
        try {
            // The array order {activity, view, join point} must match the casts in
            // FamilySetRemarkActivity.ClickClosure.run.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] os = {this, v, point};
            // aroundClick receives the closure rather than the click body; handleClick runs only
            // if the aspect calls the closure.
            aspect.aroundClick(new ClickClosure(os).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect is passed on unchanged through rethrow.
            throw rethrow(throwable);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new RemarkSetHolder(view);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RemarkSetHolder remarkSetHolder = (RemarkSetHolder) holder;
        // Each bind creates a new listener holding this row's position, which later indexes items
        // to fetch the same suggestion.
        remarkSetHolder.remarkText.setText(items.get(position));
        remarkSetHolder.remarkText.setOnClickListener(new RemarkClickListener(this, position));

    }

    /** 获取备注 */
    private void loadRemarkList() {

        InterfaceAPI.getInstance().getRecommendRemarks(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {

                // Parsed as a list of strings and appended to items; loadRemarkList is only called
                // from initData, so the grid is filled once.
                List<String> list = jsonResponse.getData(new TypeToken<List<String>>(){});
                items.addAll(list);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                // On failure only a toast is shown and the grid stays empty.
                ToastUtils.showToast(errorMsg);
            }
        });

    }

    /** 修改备注 */
    private void submitRemark() {

        // Sends the member id and the trimmed remark. On success both events are posted before
        // finish, and FamilySetEvent carries the new remark.
        InterfaceAPI.getInstance().setFamilyRemark(familyUserId, remark, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {

                //修改备注成功
                EventBus.getDefault().post(new FamilySetEvent(remark));
                EventBus.getDefault().post(new FamilyCircleEvent());
                finish();

            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                ToastUtils.showToast(errorMsg);
            }
        });

    }

    @Override
    public void loadData(int page) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_set_remark;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_recommend_remark;
    }

    /** 不声明地抛出受检异常 */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes the cast to T a no-op at run time, and T is inferred unchecked at
        // the call site, so a checked exception passes without a throws clause.
        throw (T) thrown;
    }

    /**
     * Non-static, so each holder is tied to the activity; it only caches the row's text view.
     */
    class RemarkSetHolder extends RecyclerView.ViewHolder {

        private TextView remarkText;

        public RemarkSetHolder(View itemView) {
            super(itemView);
            remarkText = itemView.findViewById(R.id.tvRemark);
        }

    }

    /**
     * Holds the activity and one row position so a later tap can read that row's suggestion.
     */
    static class RemarkClickListener implements View.OnClickListener {

        /**
         * This listener's own join-point static part, separate from the activity's.
         */
        private static JoinPoint.StaticPart onClickStaticPart = null;
        final FamilySetRemarkActivity activity;
        final int position;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory;
            onClickStaticPart = (factory = new Factory("FamilySetRemarkActivity.java", FamilySetRemarkActivity.RemarkClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.FamilySetRemarkActivity$RemarkClickListener",
                    "android.view.View", "view", "", "void"), 102);
        }

        RemarkClickListener(FamilySetRemarkActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        static final void handleClick(RemarkClickListener listener, View v, JoinPoint point) {
            // Only fills the text field; saving still needs the toolbar button.
            listener.activity.remarkInput.setText(listener.activity.items.get(listener.position));
        }

        /** 点击交给 SingleClickAspect 处理，防止重复点击 */
        @Override
        public void onClick(View v) {
            try {
                JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The array order {listener, view, join point} must match the casts in
                // FamilySetRemarkActivity.RemarkClickClosure.run.
                Object[] os = {this, v, point};
                aspect.aroundClick(new RemarkClickClosure(os).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        /** 不声明地抛出受检异常 */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * run ignores its parameter and reads the array the constructor stored in state.
     */
    public static class RemarkClickClosure extends AroundClosure {
        public RemarkClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // state holds {listener, view, join point} in the order FamilySetRemarkActivity.RemarkClickListener.onClick
            // builds it. The casts depend on that order.
            Object[] state = this.state;
            RemarkClickListener.handleClick((RemarkClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            // Same unpacking as RemarkClickClosure, with the activity itself in slot 0.
            FamilySetRemarkActivity.handleClick((FamilySetRemarkActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

}

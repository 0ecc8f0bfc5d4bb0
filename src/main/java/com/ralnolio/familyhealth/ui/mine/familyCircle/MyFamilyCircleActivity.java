/*
 * Shows the user's family circles as a paged list built on BaseRecyclerActivity, where
 * bindViewHolder fills each row from a FamilyListInfo, including a nested list of its members.
 * requestFamilyList fetches a page through InterfaceAPI and either replaces or extends the
 * inherited items list, and it shows the open-family panel when the first page comes back empty.
 * Clicks on the activity and on each row's setting and action views are not handled directly. Each
 * onClick builds an AspectJ join point and passes SingleClickAspect a closure whose run calls the
 * matching static handleClick. A posted FamilyCircleEvent refreshes the list, and quitting a
 * family removes its row locally without reloading.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FamilyList;
import com.ralnolio.familyhealth.mode.event.FamilyCircleEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.ui.mine.familyCircle.adapter.FamilyAdapter;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

public class MyFamilyCircleActivity extends BaseRecyclerActivity<FamilyList.FamilyListInfo> implements View.OnClickListener {

    /**
     * Static join-point description for this class's onClick, filled once by the static
     * initializer and reused to build a fresh JoinPoint on every click.
     */
    private static JoinPoint.StaticPart clickPoint = null;
    private RelativeLayout openFamilyLayout;
    private Button openFamilyButton;
    private TextView newCreateFamilyView;
    private TextView joinFamilyView;
    /**
     * The bottom dialog built by showAddFamilyDialog. handleClick dismisses it after the create or
     * join choices, which relies on this field having been set by showAddFamilyDialog.
     */
    private Dialog addFamilyDialog;

    static {
        initStaticParts();
    }

    // Join point used to route onClick through SingleClickAspect
    private static void initStaticParts() {
        // The static part is built from a method-execution signature of onClick(View), so the
        // aspect receives a join point that describes that method.
        Factory factory = new Factory("MyFamilyCircleActivity.java", MyFamilyCircleActivity.class);
        clickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity",
                        "android.view.View", "view", "", "void"), 82);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_family_circle;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_faimly_circle_list;
    }

    @Override
    protected void loadData() {
        // Delegates with the inherited pageIndex, so the base class decides which page is fetched.
        loadData(pageIndex);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.my_family_circle), "", true);
        if (rightContentView != null) {
            // Compound drawables need explicit bounds. Using the drawable's minimum size places
            // the add icon at its natural size to the right of the toolbar text.
            Drawable drawable = getResources().getDrawable(R.drawable.add_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightContentView.setCompoundDrawables(null, null, drawable, null);
        }

        // The toolbar's right view reaches handleClick's tvRightContent case, which opens the
        // add-family dialog.
        rightContentView.setOnClickListener(this);
        openFamilyLayout = findViewById(R.id.rlOpenFamily);
        openFamilyButton = findViewById(R.id.btnOpenFamily);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        openFamilyButton.setOnClickListener(this);
    }

    @Override
    public void loadData(int pageIndex) {
        requestFamilyList(pageIndex);
    }

    @Override
    public void onClick(View view) {
        try {
            // Packs the activity, the clicked view and the join point into the closure state in
            // that order. ClickClosure.run reads them back by index, so the order must match.
            JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, view, point};
            // The aspect decides whether the closure runs, and handleClick is reached only through
            // this call.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Rethrows whatever the aspect throws unchanged, checked exceptions included, because
            // onClick cannot declare them.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Dispatches by view id, and ids not listed are ignored. The create and join cases navigate
     * first and then dismiss the dialog that holds those option views.
     */
    static final void handleClick(MyFamilyCircleActivity activity, View view, JoinPoint point) {
        switch (view.getId()) {
            case R.id.btnOpenFamily:
                activity.navigateTo(OpenFamilyCircleActivity.class, null);
                break;
            case R.id.tvRightContent:
                activity.showAddFamilyDialog();
                break;
            case R.id.tvNewCreateFamily:
                activity.navigateTo(CreateFamilyCircleActivity.class, null);
                activity.addFamilyDialog.dismiss();
                break;
            case R.id.tvJoinFamily:
                activity.navigateTo(ApplyJoinFamilyActivity.class, null);
                activity.addFamilyDialog.dismiss();
                break;
        }
    }

    /**
     * EventBus handler for FamilyCircleEvent. It asks the recycler view to refresh instead of
     * editing items directly.
     */
    @Subscribe
    public void onUpdateList(FamilyCircleEvent event) {
        recyclerView.refresh();
    }


    private void showAddFamilyDialog() {
        // Each call builds a new dialog and new option views and overwrites the option fields and
        // addFamilyDialog. Both options route back through this activity's onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_family_list, null);
        newCreateFamilyView = view.findViewById(R.id.tvNewCreateFamily);
        newCreateFamilyView.setOnClickListener(this);
        joinFamilyView = view.findViewById(R.id.tvJoinFamily);
        joinFamilyView.setOnClickListener(this);

        addFamilyDialog = new Dialog(this, R.style.TransparentDialog);
        addFamilyDialog.setContentView(view);
        // Touching outside cancels the dialog, so addFamilyDialog may still refer to a dialog that
        // is already closed.
        addFamilyDialog.setCanceledOnTouchOutside(true);
        Window mWindow = addFamilyDialog.getWindow();
        mWindow.setBackgroundDrawableResource(R.drawable.gray_dialog_bg);
        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        addFamilyDialog.show();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new FamilyCircleHolder(view);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind gives the nested member list a fresh LinearLayoutManager and FamilyAdapter
        // over this family's users, so a recycled holder does not keep the previous row's members.
        FamilyCircleHolder viewHolder = (FamilyCircleHolder) holder;
        FamilyList.FamilyListInfo familyListInfo = items.get(position);
        List<FamilyList.FamilyListInfo.FamilyUser> familyUsers = familyListInfo.getFamilyUserList();
        viewHolder.memberListView.setLayoutManager(new LinearLayoutManager(this));
        FamilyAdapter familyAdapter = new FamilyAdapter(this, familyUsers);
        viewHolder.memberListView.setAdapter(familyAdapter);
        viewHolder.familyNameView.setText(familyListInfo.getFamilyName());
        // Shown as the literal prefix "ID: " followed by the family id, for example "ID: 1024".
        viewHolder.familyIdView.setText("ID: " + familyListInfo.getFamilyId());
        // The creator flag drives the row's look. Only creators see the setting view. The action
        // button becomes a white invite button for creators and a red-bordered exit button for
        // everyone else.
        boolean creator = familyListInfo.isCreator();
        viewHolder.settingView.setVisibility(creator ? View.VISIBLE : View.GONE);
        viewHolder.actionButton.setTextColor(creator ? getResources().getColor(R.color.white) : getResources().getColor(R.color.color_FF5862));
        viewHolder.actionButton.setBackgroundResource(creator ? R.drawable.btn_click_bg : R.drawable.bg_border_red_radius);
        viewHolder.actionButton.setText(creator ? getString(R.string.invite_family_member) : getString(R.string.exit_family));
        // New listeners are created on each bind so they capture this row's FamilyListInfo and
        // creator flag, rather than looking up the position later.
        viewHolder.settingView.setOnClickListener(new SettingClickListener(this, familyListInfo));
        viewHolder.actionButton.setOnClickListener(new ActionClickListener(this, creator, familyListInfo));

    }

    private void requestFamilyList(int pageIndex) {
        // The loading indicator is hidden again in both callbacks.
        showLoading();
        InterfaceAPI.getInstance().getFamilyList(pageIndex, pageSize, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                FamilyList familyList = jsonResponse.getData(FamilyList.class);
                List<FamilyList.FamilyListInfo> familyInfos = familyList.getDataList();
                // Branches on the activity's pageIndex field. Page 1 clears items and ends the
                // pull-to-refresh, and any other page ends the load-more.
                if (MyFamilyCircleActivity.this.pageIndex == 1) {
                    items.clear();
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
                // For empty results, page 1 shows the open-family panel in place of a list, while
                // a later page such as page 3 marks the list as having no more data. Any non-empty
                // page hides the panel.
                if (familyInfos.size() == 0) {
                    if (MyFamilyCircleActivity.this.pageIndex == 1) {
                        openFamilyLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    openFamilyLayout.setVisibility(View.GONE);
                }
                // Because this append follows the optional clear, page 1 replaces the list and
                // later pages extend it.
                items.addAll(familyInfos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errMsg) {
                hideLoading();
                // On failure items is left untouched. Only the loading states are reset, and the
                // server's error message is shown.
                completeLoading();
                ToastUtils.show(errMsg);
            }
        });
    }

    /**
     * Lets a checked Throwable escape without a throws clause. The cast to T is erased, so the
     * original object is thrown, and the RuntimeException return type exists only so callers can
     * write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up the row's views once, so bindViewHolder only has to set their content.
     */
    class FamilyCircleHolder extends RecyclerView.ViewHolder {
        private TextView familyNameView;
        private TextView familyIdView;
        private TextView settingView;
        private RecyclerView memberListView;
        private Button actionButton;

        public FamilyCircleHolder(View view) {
            super(view);
            familyNameView = view.findViewById(R.id.tvFamilyName);
            familyIdView = view.findViewById(R.id.tvFamilyId);
            settingView = view.findViewById(R.id.tvFamilySet);
            memberListView = view.findViewById(R.id.rvFamilyMember);
            actionButton = view.findViewById(R.id.btnFamily);
        }
    }

    /**
     * Per-row listener for the setting view. It holds the activity and the row's family so that
     * the static handleClick can open FamilySetActivity with that familyId under the key familyId.
     */
    static class SettingClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart clickPoint = null;
        final MyFamilyCircleActivity activity;
        final FamilyList.FamilyListInfo info;

        static {
            initStaticParts();
        }

        // Join point used to route onClick through SingleClickAspect
        private static void initStaticParts() {
            Factory factory = new Factory("MyFamilyCircleActivity.java", MyFamilyCircleActivity.SettingClickListener.class);
            clickPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity$SettingClickListener",
                            "android.view.View", "view", "", "void"), 156);
        }

        SettingClickListener(MyFamilyCircleActivity activity, FamilyList.FamilyListInfo familyListInfo) {
            this.activity = activity;
            this.info = familyListInfo;
        }

        static final void handleClick(SettingClickListener listener, View view, JoinPoint joinPoint) {
            Bundle bundle = new Bundle();
            bundle.putString("familyId", listener.info.getFamilyId());
            listener.activity.navigateTo(FamilySetActivity.class, bundle);
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] state = {this, view, point};
                // Same routing as the activity's onClick, with SettingClickClosure reading back
                // the listener, the view and the join point in that order.
                aspect.aroundClick(new SettingClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Closure handed to the aspect. run ignores its argument array and calls handleClick with the
     * state captured at construction.
     */
    public static class SettingClickClosure extends AroundClosure {
        public SettingClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            SettingClickListener.handleClick((SettingClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    /**
     * Per-row listener for the action button. The creator flag is captured at bind time and
     * chooses between the invite path and the quit path.
     */
    static class ActionClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart clickPoint = null;
        final MyFamilyCircleActivity activity;
        final boolean creator;
        final FamilyList.FamilyListInfo info;

        static {
            initStaticParts();
        }

        // Join point used to route onClick through SingleClickAspect
        private static void initStaticParts() {
            Factory factory = new Factory("MyFamilyCircleActivity.java", MyFamilyCircleActivity.ActionClickListener.class);
            clickPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity$ActionClickListener",
                            "android.view.View", "view", "", "void"), 166);
        }

        ActionClickListener(MyFamilyCircleActivity activity, boolean creator, FamilyList.FamilyListInfo familyListInfo) {
            this.activity = activity;
            this.creator = creator;
            this.info = familyListInfo;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] state = {this, view, point};
                aspect.aroundClick(new ActionClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Creators go to the invite screen with the family id. Everyone else is asked to confirm
         * leaving, and only QuitConfirmListener.onYes sends the request.
         */
        static final void handleClick(ActionClickListener listener, View view, JoinPoint joinPoint) {
            if (listener.creator) {
                Bundle bundle = new Bundle();
                bundle.putString("familyId", listener.info.getFamilyId());
                listener.activity.navigateTo(InvateJoinFamilyActivity.class, bundle);
                return;
            }
            TipsDialog.create(listener.activity, listener.activity.getString(R.string.exit_family_circle), "", listener.activity.getString(R.string.enter), listener.activity.getString(R.string.cancel), new QuitConfirmListener(listener)).show();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Confirmation callback for leaving a family. It reaches the activity and the family through
     * the ActionClickListener that created it.
     */
    static class QuitConfirmListener implements TipsDialog.onDialogListener {
        final ActionClickListener parent;

        QuitConfirmListener(ActionClickListener parent) {
            this.parent = parent;
        }

        @Override
        public void onYes() {
            // On success the row is removed from items with List.remove(Object), which matches by
            // equals, and the adapter is notified without a reload. On failure the list stays as
            // it is and the error message is shown.
            InterfaceAPI.getInstance().quitFamily(parent.info.getFamilyId(), new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse jsonResponse) {
                    ToastUtils.show(parent.activity.getString(R.string.quit_succeed));
                    parent.activity.items.remove(parent.info);
                    parent.activity.adapter.notifyDataSetChanged();
                }

                @Override
                public void onReqFailed(JsonResponse jsonResponse, String errMsg) {
                    ToastUtils.show(errMsg);
                }
            });
        }

        /**
         * Cancelling sends no request and leaves the list unchanged.
         */
        @Override
        public void onNo() {
        }
    }

    /**
     * Same shape as SettingClickClosure, but forwards the captured state to
     * ActionClickListener.handleClick.
     */
    public static class ActionClickClosure extends AroundClosure {
        public ActionClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            ActionClickListener.handleClick((ActionClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    /**
     * Closure for the activity's own onClick. Its state holds the activity, the view and the join
     * point in that order.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            MyFamilyCircleActivity.handleClick((MyFamilyCircleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

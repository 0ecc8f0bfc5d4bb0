/*
 * Manages which family members appear on the home page and in what order. queryDisplayList loads
 * two lists from the server. Shown members sit in a draggable list whose order is saved after each
 * drop. Hidden members are added by clicking them in their adapter, and in edit mode each shown
 * row's icon removes that member instead. Every add or remove success reloads both lists, and so
 * does a failed order save. Each click passes through SingleClickAspect as an AspectJ
 * around-closure that carries the target, view or id and join point in a fixed slot order.
 */
package com.ralnolio.familyhealth.ui.home;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.ExceptionHint;
import com.ralnolio.familyhealth.mode.FamilyDisplaySet;
import com.ralnolio.familyhealth.mode.event.UpdateHomePageView;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.home.adapter.FamilyDisplaySetAdapter;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * 家庭成员展示首页管理页面
 */
public class FamilyDisplaySetActivity extends BaseActivity implements
        View.OnClickListener, FamilyDisplaySetAdapter.IClickCListener {
    /**
     * Static join point descriptions for the two onClick methods, filled once by initClickPoints
     * and passed to Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart viewClickPoint = null;
    private static JoinPoint.StaticPart adapterClickPoint = null;

    /**
     * queryDisplayList replaces both references on each load and hands the new lists to the
     * adapters; the drag callback reorders attentionList in place.
     */
    private List<FamilyDisplaySet.NoAttention> noAttentionList = new ArrayList<>();
    private List<FamilyDisplaySet.Attention> attentionList = new ArrayList<>();
    private LinearLayout noShownFamilyLayout;

    private RecyclerView showHomeRecycler;
    /**
     * Inner adapter for shown members; the hidden-member list uses FamilyDisplaySetAdapter
     * instead.
     */
    private FamilyShowHomeAdapter showHomeAdapter;
    private RecyclerView noAttentionRecycler;
    private FamilyDisplaySetAdapter noAttentionAdapter;

    private TextView editView;
    /**
     * Package-visible so the row adapter and RemoveMemberClickListener can read it; only the edit
     * view's click changes it.
     */
    boolean editMode = false;

    static {
        // Runs when the class loads, so both static parts exist before the first click builds a
        // join point from them.
        initClickPoints();
    }

    private static void initClickPoints() {
        Factory factory = new Factory("FamilyDisplaySetActivity.java", FamilyDisplaySetActivity.class);
        viewClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.FamilyDisplaySetActivity", "android.view.View",
                "view", "", "void"), 93);
        adapterClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.FamilyDisplaySetActivity",
                "com.ralnolio.familyhealth.ui.home.adapter.FamilyDisplaySetAdapter:int", "context:familyUserId", "", "void"),
                120);
    }

    /**
     * 供列表项点击监听调用，移除展示成员
     */
    static void accessRemoveFamilyMember(FamilyDisplaySetActivity activity, int familyUserId) {
        // Static route used by RemoveMemberClickListener, a static nested class, to reach the
        // private removeFamilyMember on the activity it holds.
        activity.removeFamilyMember(familyUserId);
    }

    @Override
    protected void initViews() {

        setupToolbar("", getString(R.string.family_dispaly_set), "", true);
        editView = findViewById(R.id.tvEdit);

        showHomeRecycler = findViewById(R.id.rvShowHome);
        showHomeRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts on the empty attentionList; queryDisplayList later swaps in the loaded list
        // through setAttentions.
        showHomeAdapter = new FamilyShowHomeAdapter(this, attentionList);
        showHomeRecycler.setAdapter(showHomeAdapter);
        // Attaches the drag-to-sort callback; only the shown list can be reordered.
        itemTouchHelper.attachToRecyclerView(showHomeRecycler);


        noShownFamilyLayout = findViewById(R.id.llNoShownFamily);
        noAttentionRecycler = findViewById(R.id.rvNoAttention);
        noAttentionRecycler.setLayoutManager(new LinearLayoutManager(this));
        noAttentionAdapter = new FamilyDisplaySetAdapter(this, noAttentionList);
        noAttentionRecycler.setAdapter(noAttentionAdapter);
    }

    @Override
    protected void initData() {
        // The request is asynchronous, so both lists stay empty until the first response arrives.
        queryDisplayList();
    }

    @Override
    protected void initListeners() {
        leftContentView.setOnClickListener(this);  // 返回监听
        // The activity receives hidden-member clicks through onClick(adapter, id), which leads to
        // addFamilyMember.
        noAttentionAdapter.setClickListener(this);
        editView.setOnClickListener(this);
    }

    /**
     * Body of onClick(View), reached only through ClickClosure. The edit item flips editMode and
     * its label between edit and finish; the toolbar back item posts the home-page refresh event
     * and closes, as the back key does.
     */
    static final void handleViewClick(FamilyDisplaySetActivity activity, View view, JoinPoint joinPoint) {
        int id = view.getId();
        switch (id) {
            case R.id.tvEdit: // 编辑
                if (activity.editMode) {
                    activity.editMode = false;
                    activity.editView.setText(activity.getString(R.string.edit));
                } else {
                    activity.editMode = true;
                    activity.editView.setText(activity.getString(R.string.finish));
                }

                // Rebinds every row, because each row's icon drawable and its delete-self text
                // depend on editMode.
                activity.showHomeAdapter.notifyDataSetChanged();

                break;
            case R.id.tvLeftContent:
                EventBus.getDefault().post(new UpdateHomePageView());
                activity.finish();
                break;
        }
    }

    /**
     * Builds a join point and hands a closure to SingleClickAspect; handleViewClick runs only if
     * the aspect runs that closure. The objArr order must match the state indexes read in
     * ClickClosure.
     */
    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(viewClickPoint, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] objArr = new Object[]{this, view, joinPoint};
            aspect.aroundClick(new FamilyDisplaySetActivity.ClickClosure(objArr).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posts the refresh event before finishing, as the toolbar back item does; super.onKeyDown
        // still runs afterward with the same event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new UpdateHomePageView());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Body of onClick(adapter, id), reached only through AddMemberClickClosure.
     */
    static final void handleAdapterClick(FamilyDisplaySetActivity activity, FamilyDisplaySetAdapter familyDisplaySetAdapter,
            int famlilyUserId, JoinPoint joinPoint) {
        // Nothing changes locally here; the lists change only when the reload after a successful
        // add returns.
        activity.addFamilyMember(famlilyUserId);
    }

    @Override
    public void onClick(FamilyDisplaySetAdapter familyDisplaySetAdapter, int famlilyUserId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(adapterClickPoint, this, this, familyDisplaySetAdapter,
                    Conversions.intObject(famlilyUserId));
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The id is boxed here and unboxed in AddMemberClickClosure; the slot order must match its state
            // indexes.
            Object[] objArr = new Object[]{this, familyDisplaySetAdapter, Conversions.intObject(famlilyUserId), joinPoint};
            aspect.aroundClick(new FamilyDisplaySetActivity.AddMemberClickClosure(objArr).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }


    /**
     * Non-static so bindItem can read the activity's editMode, attentionList and string resources.
     */
    class FamilyShowHomeAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * This initial empty list is always replaced by the constructor argument.
         */
        private List<FamilyDisplaySet.Attention> attentions = new ArrayList<>();

        public FamilyShowHomeAdapter(Context context, List<FamilyDisplaySet.Attention> attentions) {
            this.context = context;
            this.attentions = attentions;
        }

        /**
         * Replaces the list and rebinds all rows; queryDisplayList calls it after each successful
         * load.
         */
        public void setAttentions(List<FamilyDisplaySet.Attention> attentions) {
            this.attentions = attentions;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemView(viewGroup, i);
        }

        @NonNull
        public ViewHolder createItemView(@NonNull ViewGroup viewGroup, int i) {

            View contentView = LayoutInflater.from(context)
                    .inflate(R.layout.item_family_display_set_list, viewGroup, false);


            return new ViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((ViewHolder) viewHolder, i);
        }

        public void bindItem(@NonNull ViewHolder viewHolder, int i) {
            // Reads the activity's attentionList, the same list given to the constructor and to
            // setAttentions, so this read and getItemCount use one list.
            final FamilyDisplaySet.Attention attention = attentionList.get(i);
            viewHolder.remarkView.setText(attention.getRemark());
            // Gender code 1 shows male and 2 shows female; other codes clear sexView.
            if (attention.getGender() == 1) {
                viewHolder.sexView.setText(getString(R.string.male));
            } else if (attention.getGender() == 2) {
                viewHolder.sexView.setText(getString(R.string.female));

            } else {
                viewHolder.sexView.setText("");
            }
            // A present age gets the unit suffix, for example 35 becomes "35岁"; a null age leaves
            // the field blank.
            viewHolder.ageView.setText(attention.getAge() != null ? attention.getAge() + "岁" : "");

            // In edit mode, the row with isSelf set shows the delete-self text and hides its icon;
            // every other row keeps its icon.
            viewHolder.deleteSelfView.setVisibility(editMode && attention.isSelf() ?
                    View.VISIBLE : View.GONE);  // 显示“删除自己” 的文本
            viewHolder.iconView.setVisibility(editMode && attention.isSelf() ? View.GONE : View.VISIBLE);
            // Outside edit mode the icon shows the sort drawable; in edit mode it shows the remove
            // drawable. A fresh listener bound on each bind captures this row's member and acts
            // only in edit mode.
            viewHolder.iconView.setImageResource(editMode ? R.drawable.remove_family_member : R.drawable.family_display_set_list_sort);
            // 编辑模式下，点击移除家庭成员
            viewHolder.iconView.setOnClickListener(
                    new FamilyDisplaySetActivity.RemoveMemberClickListener(FamilyDisplaySetActivity.this, attention));

        }

        @Override
        public int getItemCount() {
            return attentions.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView remarkView, sexView, ageView, deleteSelfView;
            private ImageView iconView;

            ViewHolder(View view) {
                super(view);
                remarkView = itemView.findViewById(R.id.tvDisplayRemak);
                sexView = itemView.findViewById(R.id.tvDisplaySex);
                ageView = itemView.findViewById(R.id.tvDisplayAge);
                iconView = itemView.findViewById(R.id.ivIcon);
                // Default add icon; bindItem always replaces this drawable.
                iconView.setImageResource(R.drawable.family_display_set_list_add);  // 默认是展示添加的 + 号

                deleteSelfView = itemView.findViewById(R.id.tvDeleteSelf);
            }
        }
    }


    /**
     * 拖拽排序，松手后通知服务端进行排序
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // GridLayoutManager is tested first because it extends LinearLayoutManager. A grid
            // allows dragging in all four directions, a plain list only up and down, and neither
            // allows swiping, since the swipe flags are 0.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT; // 拖动
                return makeMovementFlags(dragFlags, 0);
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN; // 拖动
                return makeMovementFlags(dragFlags, 0);
            }
            // Any other layout manager gets no movement flags, so dragging is off.
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            // Moves the dragged item by adjacent swaps so the items between shift by one. For
            // example, [A,B,C] dragged from 0 to 2 swaps (0,1) then (1,2), giving [B,C,A].
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(attentionList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(attentionList, i, i - 1);
                }
            }
            // Animates only this move; all rows are rebound after the drop in clearView.
            showHomeAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }


        // Highlights the row when a drag starts; clearView resets its background to 0.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            //拖拽中
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // 修改item被拖拽时候的颜色
                viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.color_00BBAA));

            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Called when a drag ends. The server receives the whole shown order as ids from top
            // to bottom, not only the pair that moved.
            super.clearView(recyclerView, viewHolder);

            List<Integer> selectIds = new ArrayList<>();
            for (FamilyDisplaySet.Attention attention : attentionList) {
                selectIds.add(attention.getFamilyUserId());
            }
            // If saving fails, the lists are reloaded from the server.
            saveDisplayOrder(selectIds);


            // Undoes the highlight set in onSelectedChanged.
            viewHolder.itemView.setBackgroundColor(0);

            // The full rebind is posted to the current thread's looper, so it runs after clearView
            // and ItemTouchHelper's own cleanup have returned.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showHomeAdapter.notifyDataSetChanged();
                }
            });
        }

        // Swipe flags are 0 in getMovementFlags, so there is no swipe to handle.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;  // 是否支持长按拖动
        }

    });


    /**
     * 查询展示列表
     */
    private void queryDisplayList() {
        // On success, both lists are replaced and both adapters rebound; a failure only shows a
        // toast and keeps the lists already shown.
        showLoading();
        InterfaceAPI.getInstance().getFamilyDisplaySet(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                // Empties the lists the adapters hold before the new references from the response
                // replace them.
                attentionList.clear();
                noAttentionList.clear();
                FamilyDisplaySet familyDisplaySet = jsonResponse.getData(FamilyDisplaySet.class);
                attentionList = familyDisplaySet.getAttention();
                showHomeAdapter.setAttentions(attentionList);


                noAttentionList = familyDisplaySet.getNotAttention();
                // The hidden-members section is visible only when at least one member is hidden; a
                // null list hides it.
                noShownFamilyLayout.setVisibility(noAttentionList != null && noAttentionList.size() > 0 ?
                        View.VISIBLE : View.GONE);
                noAttentionAdapter.setAttentions(noAttentionList);

            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * 添加展示成员
     */
    private void addFamilyMember(int familyUserId) {
        // The loading indicator is hidden in both callbacks before any toast or reload.
        showLoading();

        InterfaceAPI.getInstance().addFamilyDisplay(familyUserId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                ToastUtils.show("添加成功！");
                queryDisplayList();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                hideLoading();
                ExceptionHint data = jsonResponse.getData(ExceptionHint.class);
                // Only response code "010" that also carries hint data shows a dialog with the
                // hint's title and content and one acknowledge button; every other failure shows
                // errorMsg as a toast.
                if (data != null && jsonResponse.getCode().equals("010")) {
                    String message = data.getTitle() + "\n" + data.getContent();

                    TipsDialog.create(FamilyDisplaySetActivity.this, message, "", getString(R.string.know), new TipsDialog.onDialogListener() {
                        @Override
                        public void onYes() {
                            // 什么都不干，只是提醒
                        }

                        @Override
                        public void onNo() {

                        }
                    }).show();
                } else {
                    ToastUtils.show(errorMsg);
                }
            }
        });
    }


    /**
     * 移除展示成员
     */
    private void removeFamilyMember(int familyUserId) {
        showLoading();

        InterfaceAPI.getInstance().removeFamilyDisplay(familyUserId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                ToastUtils.show("移除成功！");
                // Success reloads both lists from the server instead of editing them locally.
                queryDisplayList();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);

            }
        });
    }


    /**
     * 移动展示成员顺序
     */
    private void saveDisplayOrder(List<Integer> selectFamilyUserIds) {

        // Runs without the loading indicator. A failure shows the message and reloads the lists
        // from the server; success gives no notice.
        InterfaceAPI.getInstance().sortFamilyDisplay(selectFamilyUserIds, new ReqCallBack<String>() {
            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                ToastUtils.show(errorMsg);
                queryDisplayList();
            }

            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {

            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_display_set;
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping, because the cast to T is
     * unchecked. The RuntimeException return type only lets callers write throw sneakyThrow(th).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * The closure given to the aspect. run ignores its argument and unpacks the stored state in
     * the order onClick(View) built it: activity, view, join point.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            FamilyDisplaySetActivity.handleViewClick((FamilyDisplaySetActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    /**
     * Same pattern for hidden-member clicks; slot 2 holds the boxed id, which Conversions.intValue
     * unboxes.
     */
    public static class AddMemberClickClosure extends AroundClosure {
        public AddMemberClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            FamilyDisplaySetActivity.handleAdapterClick((FamilyDisplaySetActivity) state[0], (FamilyDisplaySetAdapter) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
            return null;
        }
    }

    /**
     * Per-row icon listener that remembers its row's member; its clicks pass through the aspect
     * like the activity's own clicks.
     */
    static class RemoveMemberClickListener implements View.OnClickListener {
        /**
         * Built once when this class loads and used for each join point of this listener's
         * onClick.
         */
        private static JoinPoint.StaticPart clickPoint = null;
        final FamilyDisplaySetActivity activity;
        final FamilyDisplaySet.Attention attention;

        static {
            initClickPoint();
        }

        private static void initClickPoint() {
            Factory factory = new Factory("FamilyDisplaySetActivity.java", FamilyDisplaySetActivity.RemoveMemberClickListener.class);
            clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.FamilyDisplaySetActivity$RemoveMemberClickListener", "android.view.View", "view", "", "void"), 158);
        }

        RemoveMemberClickListener(FamilyDisplaySetActivity familyDisplaySetActivity, FamilyDisplaySet.Attention attention) {
            this.activity = familyDisplaySetActivity;
            this.attention = attention;
        }

        // 编辑模式下，移除家庭成员
        static final void handleClick(FamilyDisplaySetActivity.RemoveMemberClickListener listener, View view, JoinPoint joinPoint) {
            // Outside edit mode the click is ignored; the same icon then shows the sort drawable.
            if (listener.activity.editMode) {
                FamilyDisplaySetActivity.accessRemoveFamilyMember(listener.activity, listener.attention.getFamilyUserId());
            }
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickPoint, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                Object[] objArr = new Object[]{this, view, joinPoint};
                aspect.aroundClick(new FamilyDisplaySetActivity.RemoveMemberClickClosure(objArr).linkClosureAndJoinPoint(69648));
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
            throw (T) th;
        }
    }

    /**
     * Unpacks listener, view and join point in the order RemoveMemberClickListener.onClick stores
     * them.
     */
    public static class RemoveMemberClickClosure extends AroundClosure {
        public RemoveMemberClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            FamilyDisplaySetActivity.RemoveMemberClickListener.handleClick((FamilyDisplaySetActivity.RemoveMemberClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

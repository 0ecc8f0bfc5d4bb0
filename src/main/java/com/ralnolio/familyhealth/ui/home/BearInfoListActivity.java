/*
 * Lets the user pick one health record for a bear and bind the device deviceNo to it. launch packs
 * bearId, deviceNo, phone and code as extras, and initViews reads them back. initData requests the
 * record list, then installs an adapter with one row per record plus a footer. Selection lives in
 * each record's isSelect flag on the shared medicalKitUsers list: a row tap clears every flag and
 * sets one, and a tap on the subtitle view calls submitBind, which binds the first selected
 * record. Both taps pass through SingleClickAspect's around advice by way of closure classes that
 * call the static handlers.
 */
package com.ralnolio.familyhealth.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.MedicalKitUserBean;
import com.ralnolio.familyhealth.mode.TaskInfoBean;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.mode.event.UpdateMedicalKit;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.auth.CreateFileActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.devices.medicalkit.BindMedicalSucceedActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.ValidateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class BearInfoListActivity extends BaseActivity {
    private String deviceNo;
    private String bearId;
    private String code;
    /**
     * An empty phone chooses the plain bind request and blocks the back key; a non-empty one is
     * sent, together with code, in the bind request.
     */
    private String phone;
    private View subtitleView;
    /**
     * Null until the list request succeeds; the adapter, each MyViewHolder and submitBind all read
     * this same list and its isSelect flags.
     */
    List<MedicalKitUserBean> medicalKitUsers;
    RecyclerView recyclerView;

    /**
     * Starts this screen with the four values as string extras; initViews reads them back under
     * the same keys.
     */
    public static void launch(Context context, String bearId, String deviceNo, String phone, String code) {
        Intent intent = new Intent(context, BearInfoListActivity.class);
        intent.putExtra("bearId", bearId);
        intent.putExtra("deviceNo", deviceNo);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_medical_kit_info;
    }

    @Override
    protected void initData() {
        // loadMedicalKitUsers fetches the record list for bearId and installs the adapter.
        loadMedicalKitUsers();
    }

    @Override
    protected void initViews() {
        bearId = getIntent().getStringExtra("bearId");
        deviceNo = getIntent().getStringExtra("deviceNo");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        // The last argument is true only when a phone number was passed in.
        setupToolbar("", "选择我的档案", "", ValidateUtil.isNotEmpty((Object) phone));
        subtitleView = findViewById(R.id.v_subtim);
        recyclerView = findViewById(R.id.v_recyclerview);
        // The subtitle view acts as the submit control.
        subtitleView.setOnClickListener(new BearInfoListActivity.SubmitClickListener(this));
    }

    @Override
    protected void initListeners() {
    }

    private void loadMedicalKitUsers() {
        showLoading();
        InterfaceAPI.getInstance().getMedicalKitUsers(bearId, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // Loading is hidden on both the success and the failure path.
                hideLoading();
                //返回档案列表
                medicalKitUsers = result.getData(new TypeToken<List<MedicalKitUserBean>>() {
                });
                // One row per record plus one footer: with three records getItemCount is 4,
                // positions 0 to 2 get type 1 and position 3 gets type 2.
                recyclerView.setAdapter(new RecyclerView.Adapter() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        if (1 == viewType) {
                            // parent is handed to the holder constructor, which inflates its row
                            // against it without attaching.
                            return new MyViewHolder(parent);
                        } else {
                            return new MyBottomViewHolder(parent);
                        }
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        // The footer holder has no data, so only record rows are bound.
                        if (holder instanceof MyViewHolder) {
                            ((MyViewHolder) holder).bind(medicalKitUsers, position, recyclerView);
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return medicalKitUsers.size() + 1;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        if (position < medicalKitUsers.size()) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                });
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                // On failure no adapter is installed, and medicalKitUsers keeps its previous
                // value.
                ToastUtils.show("加载数据失败");
                hideLoading();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no phone the back key is consumed, so the screen cannot be left that way; any other
        // key, or back when a phone is present, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ValidateUtil.isEmpty((Object) phone)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    final void submitBind() {
        // Nothing happens until a non-empty list has loaded.
        if (ValidateUtil.isEmpty(medicalKitUsers)) {
            return;
        }
        MedicalKitUserBean selectMedicalKitUser = null;
        // The first selected record wins; after any row tap handleSelect leaves exactly one flag
        // set.
        for (MedicalKitUserBean item : medicalKitUsers) {
            if (item.isSelect) {
                selectMedicalKitUser = item;
                break;
            }
        }
        if (selectMedicalKitUser == null) {
            ToastUtils.show("请选择健康档案");
            return;
        }
        // Loading starts before the request is chosen; each callback below hides it.
        showLoading();
        if (ValidateUtil.isEmpty((Object) phone)) {
            //已创建档案 进行绑定
            InterfaceAPI.getInstance().bindMedicalKit(selectMedicalKitUser.getId(), deviceNo, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    hideLoading();
                    EventBus.getDefault().post(new UpdateMedicalKit(true));
                    EventBus.getDefault().post(new DeviceBindEvent(true));
                    finish();
                    navigateAndFinish(CreateFileActivity.class, null);
                }

                @Override
                public void onReqFailed(JsonResponse result, String errorMsg) {
                    hideLoading();
                    ToastUtils.show(errorMsg);
                }
            });
        } else {
            // This request also sends phone and code; on success the payload is read as a
            // TaskInfoBean and passed to BindMedicalSucceedActivity under the taskInfo key, after
            // the same two events are posted.
            InterfaceAPI.getInstance().bindMedicalKitWithPhone(phone, code, selectMedicalKitUser.getId(), deviceNo, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {
                    hideLoading();
                    EventBus.getDefault().post(new UpdateMedicalKit(true));
                    EventBus.getDefault().post(new DeviceBindEvent(true));
                    finish();
                    TaskInfoBean task = result.getData(new TypeToken<TaskInfoBean>() {
                    });
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskInfo", task);
                    navigateAndFinish(BindMedicalSucceedActivity.class, bundle);
                }

                @Override
                public void onReqFailed(JsonResponse result, String errorMsg) {
                    hideLoading();
                    ToastUtils.show(errorMsg);
                }
            });
        }
    }

    /**
     * Footer row, created for the last position and never bound.
     */
    class MyBottomViewHolder extends RecyclerView.ViewHolder {
        public MyBottomViewHolder(View view) {
            // The passed view is the RecyclerView parent, cast to ViewGroup so the row's XML
            // layout attributes are resolved against it without attaching it.
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_bind_medical_kit_info_bottom, (ViewGroup) view, false));
        }
    }

    /**
     * Inner class, so RowClickListener can reach the activity's recyclerView through the holder's
     * activity field.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        // 外部 Activity，供条目点击监听使用
        final BearInfoListActivity activity = BearInfoListActivity.this;
        /**
         * Record currently bound to this holder; RowClickListener reads it at click time, so a
         * recycled holder selects the record it shows now.
         */
        MedicalKitUserBean bean;
        private final ImageView selectIcon;
        private final TextView infoText;
        private List<MedicalKitUserBean> bearList;

        public MyViewHolder(View view) {
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_bind_medical_kit_info, (ViewGroup) view, false));
            selectIcon = itemView.findViewById(R.id.v_select);
            infoText = itemView.findViewById(R.id.v_info);
        }

        /**
         * Called on every bind, so the icon and text always follow the record's current isSelect
         * and fields, and a fresh RowClickListener replaces the previous one.
         */
        public void bind(List<MedicalKitUserBean> bearList, int position, RecyclerView recyclerview) {
            this.bearList = bearList;
            bean = bearList.get(position);
            if (bean.isSelect) {
                selectIcon.setImageResource(R.drawable.cb_checked);
            } else {
                selectIcon.setImageResource(R.drawable.cb_unchecked);
            }
            String name = bean.getNickName();
            // An empty nick name falls back to the full name.
            if (TextUtils.isEmpty(name)) {
                name = bean.getName();
            }
            // Name, gender and age are joined with four spaces, and the age ends in 岁.
            infoText.setText(name + "    " + bean.getGender() + "    " + calculateAge(bean.getBirthday()) + "岁");
            // The listener gets this holder rather than the bean, plus the shared list whose flags
            // it clears.
            itemView.setOnClickListener(new BearInfoListActivity.RowClickListener(this, bearList));
        }

        /**
         * 根据年月日计算年龄
         */
        private int birthYear, birthMonth, birthDay, ageYears;//根据birthdayFmt 解析得来
        private String birthday; // 形如 2018-08-01
        /**
         * Last age computed, as a decimal string.
         */
        private String ageText;

        /**
         * Counts full years. Born 2018-08-01: on 2024-07-31, yearDiff 6 and monthDiff -1 give 5;
         * on 2024-08-01 it gives 6. A birth year equal to or after the current year gives "0".
         */
        public String calculateAge(String birthday) {
            this.birthday = birthday;
            parseBirthday(this.birthday, "yyyy-MM-dd"); // 解析出生年月日
            Calendar calendar = Calendar.getInstance();  // 获取当前日期
            int currYear = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, so adding 1 gives 1 to 12, matching the month
            // parseBirthday stores.
            int currMonth = calendar.get(Calendar.MONTH) + 1;
            int currDay = calendar.get(Calendar.DAY_OF_MONTH);

            int yearDiff = currYear - birthYear;
            int monthDiff = currMonth - birthMonth;
            int dayDiff = currDay - birthDay;

            ageYears = yearDiff;
            if (ageYears <= 0) {
                ageYears = 0;
                ageText = ageYears + "";
            } else {
                // One year is subtracted while this year's birthday is still ahead: born
                // 2018-08-15, on 2024-08-10 monthDiff is 0 and dayDiff is -5, giving 5.
                if (monthDiff < 0) {
                    ageYears -= 1;
                } else if (monthDiff == 0 && dayDiff < 0) {
                    ageYears -= 1;
                }
                ageText = ageYears + "";
            }
            return ageText;
        }

        /**
         * 根据字符串日期，获取年月日，
         */
        private void parseBirthday(String birthday, String birthdayFmt) {
            try {
                Calendar calendar = Calendar.getInstance();
                Date bDate = parseDate(birthday, birthdayFmt);
                // Without a parsed date the birth fields take today's date, so the age reads 0.
                if (bDate != null) {
                    calendar.setTime(bDate);
                }
                // Writes the three birth fields that calculateAge reads right after this call.
                birthYear = calendar.get(Calendar.YEAR);
                birthMonth = calendar.get(Calendar.MONTH) + 1;
                birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
            }
        }

        /**
         * 字符串转时间格式
         */
        private Date parseDate(String date, String format) {
            try {
                // Uses the default locale and SimpleDateFormat's lenient default, so an
                // out-of-range field rolls over: 2018-13-01 parses as 2019-01-01, and text after a
                // valid date is ignored.
                return new SimpleDateFormat(format).parse(date);
            } catch (Exception ex) {
                // Null input, or text that does not start with a date, lands here.
                return null;
            }
        }

    }

    /**
     * Static listener bound to one activity; its click only calls submitBind.
     */
    static class SubmitClickListener implements View.OnClickListener {
        /**
         * Filled by the static initializer before any click.
         */
        private static JoinPoint.StaticPart clickPointcut = null;
        final BearInfoListActivity activity;

        SubmitClickListener(BearInfoListActivity bearInfoListActivity) {
            this.activity = bearInfoListActivity;
        }

        static final void handleClick(BearInfoListActivity.SubmitClickListener listener, View view, JoinPoint joinPoint) {
            listener.activity.submitBind();
        }

        // 描述 onClick 执行点的静态连接点，供点击切面使用
        private static void initPointcut() {
            Factory factory = new Factory("BearInfoListActivity.java", BearInfoListActivity.SubmitClickListener.class);
            clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.BearInfoListActivity$SubmitClickListener", "android.view.View", "v", "", "void"), 94);
        }

        static {
            initPointcut();
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                // The order listener, view, join point must match the casts in
                // SubmitClickClosure.run.
                Object[] args = new Object[]{this, view, joinPoint};
                singleClickAspect.aroundClick(new BearInfoListActivity.SubmitClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Whatever the advice throws leaves onClick unchanged, whether checked or not.
                throw sneakyThrow(throwable);
            }
        }

        // 原样抛出切面中的受检异常
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked, so the original throwable is thrown as it is.
            throw (T) thrown;
        }
    }

    /**
     * Invoked when the around advice proceeds; run uses the constructor's array, not its argument.
     */
    public static class SubmitClickClosure extends AroundClosure {
        public SubmitClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            BearInfoListActivity.SubmitClickListener.handleClick((BearInfoListActivity.SubmitClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    static class RowClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart clickPointcut = null;
        /**
         * Same list object the adapter shows, so clearing flags here changes what submitBind
         * finds.
         */
        final List bearList;
        final BearInfoListActivity.MyViewHolder holder;

        RowClickListener(BearInfoListActivity.MyViewHolder myViewHolder, List list) {
            this.holder = myViewHolder;
            this.bearList = list;
        }

        /**
         * Clears every flag, then sets the one on the holder's current bean, so exactly one record
         * ends up selected; tapping the selected row again leaves it selected.
         */
        static final void handleSelect(BearInfoListActivity.RowClickListener listener, View view, JoinPoint joinPoint) {
            Iterator iterator = listener.bearList.iterator();
            while (iterator.hasNext()) {
                ((MedicalKitUserBean) iterator.next()).isSelect = false;
            }
            listener.holder.bean.isSelect = true;
            // A full refresh rebinds every visible row, which updates each check icon.
            listener.holder.activity.recyclerView.getAdapter().notifyDataSetChanged();
        }

        // 描述 onClick 执行点的静态连接点，供点击切面使用
        private static void initPointcut() {
            Factory factory = new Factory("BearInfoListActivity.java", BearInfoListActivity.RowClickListener.class);
            clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.BearInfoListActivity$RowClickListener", "android.view.View", "v", "", "void"), 292);
        }

        static {
            initPointcut();
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                Object[] args = new Object[]{this, view, joinPoint};
                // Same pattern as the submit listener: the array order must match
                // RowClickClosure.run.
                singleClickAspect.aroundClick(new BearInfoListActivity.RowClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        // 原样抛出切面中的受检异常
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Unpacks the captured listener, view and join point and runs handleSelect.
     */
    public static class RowClickClosure extends AroundClosure {
        public RowClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            BearInfoListActivity.RowClickListener.handleSelect((BearInfoListActivity.RowClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

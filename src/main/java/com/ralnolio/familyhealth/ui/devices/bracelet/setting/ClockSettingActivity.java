/*
 * Lists the bracelet's alarms fetched from the server and lets the user switch each one on or off,
 * edit it, or add a new one, with at most three in the list. A switch tap redraws the switch at
 * once, writes the alarm to the bracelet through the SDK, then uploads it to the server and
 * reloads the list. If either step fails, a callback redraws the switch back without sending
 * again. Every click goes through SingleClickAspect's around advice, and a closure then calls the
 * matching static handler. The shared items list feeds the rows, the three-alarm cap, the
 * free-slot search and the slot lookup when sending.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.ginshell.sdk.model.Bong5Alarm;
import cn.leo.click.SingleClickAspect;

import com.ginshell.sdk.ResultCallback;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletAlarmBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * ================================================
 * <p>
 *     描述: 闹钟设置界面
 * ================================================
 */
public class ClockSettingActivity extends BaseRecyclerActivity<BraceletAlarmBean> implements View.OnClickListener {
    /**
     * Built once in the static block and reused by onClick to make a fresh JoinPoint for each
     * click.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    private TextView addClockView;

    static {
        initStaticParts();
    }

    // Static part of the onClick join point handed to SingleClickAspect
    private static void initStaticParts() {
        Factory factory = new Factory("ClockSettingActivity.java", ClockSettingActivity.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.setting.ClockSettingActivity", "android.view.View", "v", "", "void"), 316);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 设置标题
        setupToolbar("", getString(R.string.clock), "", true);
        // The whole alarm list is loaded in one request, so pull-to-refresh and paging are turned
        // off and loadData is left empty.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        addClockView = findViewById(R.id.tvAddClock);
        addClockView.setOnClickListener(this);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BraceletAlarmBean data = items.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.titleView.setText(data.getTime());
        // For name "Wake" and weekday "1,3" the text is "Wake," followed by the Monday and
        // Wednesday resource strings, each with a space after it.
        vh.descView.setText(data.getName() + "," + formatWeekdays(data.getWeekday()));
        // Only 1 counts as on; any other value draws the switch off.
        if (data.getOpen() == 1) {
            setOpen(vh.switchView);
        } else {
            setOff(vh.switchView);
        }

        // 设置开关
        vh.switchView.setOnClickListener(new SwitchClickListener(this, data));

        // 编辑
        vh.itemView.setOnClickListener(new EditClockClickListener(this, data));
    }

    /**
     * Maps each comma-separated token 0 to 6 to a day name followed by a space, Sunday being 0. A
     * token that is not one of these adds only the space. For "0,6" the result is the Sunday name,
     * a space, the Saturday name and a space. When there are seven or more tokens, the built text
     * is dropped and the everyday string is returned.
     */
    public String formatWeekdays(String weekdays) {
        StringBuffer res = new StringBuffer();
        String[] split = weekdays.split(",");
        for (int i = 0; i < split.length; i++) {
            if ("0".equals(split[i])) {
                res.append(getString(R.string.sunday));
            } else if ("1".equals(split[i])) {
                res.append(getString(R.string.monday));
            } else if ("2".equals(split[i])) {
                res.append(getString(R.string.tuesday));
            } else if ("3".equals(split[i])) {
                res.append(getString(R.string.wednesday));
            } else if ("4".equals(split[i])) {
                res.append(getString(R.string.thursday));
            } else if ("5".equals(split[i])) {
                res.append(getString(R.string.friday));
            } else if ("6".equals(split[i])) {
                res.append(getString(R.string.saturday));
            }
            res.append(" ");
        }
        if (split.length >= 7) {
            return getString(R.string.everyday);
        }
        return res.toString();
    }

    /**
     * Only redraws the switch as on; nothing is sent.
     */
    public void setOpen (View view) {
        setSwitchOn(view, false, null);
    }

    /**
     * Redraws first so the switch responds at once. When isClick is true and data is present, the
     * alarm is sent with open = 1. If that fails, setOff redraws it with isClick false, so the
     * revert sends no second request.
     */
    public void setSwitchOn(View view, boolean isClick, BraceletAlarmBean data) {
        view.setBackground(getResources().getDrawable(R.drawable.ic_switch_on));
        view.setSelected(true);
        if (isClick && data != null) {
            sendAlarmToBracelet(data.getId(), data.getName(), data.getWeekday(), data.getTime(),
                    1, new ReqCallBack() {
                        @Override
                        public void onReqSuccess(JsonResponse result) {}

                        @Override
                        public void onReqFailed(JsonResponse result, String errorMsg) {
                            setOff(view);
                        }
                    });
        }
    }

    public void setOff(View view) {
        setSwitchOff(view, false, null);
    }

    /**
     * Mirror of setSwitchOn: redraws as off and, on a user click, sends open = 0, redrawing as on
     * if the send fails.
     */
    public void setSwitchOff(View view, boolean isClick, BraceletAlarmBean data) {
        view.setBackground(getResources().getDrawable(R.drawable.ic_switch_off));
        view.setSelected(false);
        if (isClick && data != null) {
            sendAlarmToBracelet(data.getId(), data.getName(), data.getWeekday(), data.getTime(),
                    0, new ReqCallBack() {
                        @Override
                        public void onReqSuccess(JsonResponse result) {}

                        @Override
                        public void onReqFailed(JsonResponse result, String errorMsg) {
                            setOpen(view);
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bracelet_clock_setting;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_clock_switch_layout;
    } 

    @Override
    protected void initData() {
        // The alarm list is filled only from here and from onActivityResult, never from loadData.
        loadAlarms();
    }

    @Override
    public void loadData(int page) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any return from AddClockActivity, whatever the request or result code, so
        // adds and edits show up.
        loadAlarms();
    }

    private void loadAlarms() {
        showLoading();
        // Alarms are fetched by the connected bracelet's MAC address.
        InterfaceAPI.getInstance().getBraceletAlarms(BraceletManager.getInstance().getMac(), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                List<BraceletAlarmBean> list = result.getData(new TypeToken<List<BraceletAlarmBean>>(){});
                // The list is replaced, not merged, so rows always match the last server answer.
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Runs only when SingleClickAspect lets the click through. With three or more alarms it shows
     * a tip and stops. Otherwise it opens AddClockActivity with the lowest free bracelet slot
     * under "index".
     */
    static final void onAddClockClick(ClockSettingActivity activity, View v, JoinPoint joinPoint) {
        if (v.getId() == R.id.tvAddClock) {
            if (activity.items != null && activity.items.size() >= 3) {
                ToastUtils.show(activity.getString(R.string.most_clock_tips));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", activity.findFreeAlarmIndex());
            activity.navigateForResult(bundle,
                    AddClockActivity.class,
                    0);
        }
    }

    // Routes the click through SingleClickAspect, which then calls onAddClockClick
    @Override
    public void onClick(View v) {
        try {
            // The args order, activity then view then join point, is the order ClickClosure.run
            // casts them back in.
            JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            // The aspect decides whether the click goes on; if it does, ClickClosure.run calls
            // onAddClockClick.
            singleClickAspect.aroundClick(new ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow lets any Throwable from the advice leave this method unchanged, without
            // being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Runs only after the bracelet has accepted the alarm. It passes the server's answer to the
     * caller's callback. On success it reloads the list, which shows and hides loading again. On
     * failure it hides loading itself.
     */
    private void uploadAlarm(final int id, final String name, final String weekdays, final String time,
                             final int open, final ReqCallBack callback) {
        InterfaceAPI.getInstance().updateBraceletAlarm(BraceletManager.getInstance().getMac(),
                id, name, weekdays, time, open, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                if (callback != null) {
                    callback.onReqSuccess(result);
                }
                loadAlarms();
                ToastUtils.show(getString(R.string.setting_up_success));
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                if (callback != null) {
                    callback.onReqFailed(result, errorMsg);
                }
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void sendAlarmToBracelet(final int id, final String name, final String weekdays, final String time,
                                     final int open, final ReqCallBack callback) {
        // Loading is hidden by the error paths here and in uploadAlarm, or by loadAlarms after a
        // successful upload.
        showLoading();

        Bong5Alarm bong5Alarm = new Bong5Alarm();
        bong5Alarm.setOpen(open == 1);
        // The alarm keeps its slot on the bracelet.
        for (BraceletAlarmBean alarm : items) {
            if (alarm.getId() == id) {
                bong5Alarm.setIndex(alarm.getAlarmIndex());
            }
        }
        // time must be "hour:minute" text; "07:30" gives hour 7 and minute 30.
        String[] times = time.split(":");
        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);
        bong5Alarm.setHour(hour);
        bong5Alarm.setMinute(minute);

        List<Boolean> repeatList = parseWeekdays(weekdays);
        bong5Alarm.setRepeatList(repeatList);
        // For weekday "1,3" the flags have two true values, so the repeat type is 1.
        bong5Alarm.setRepeatType(getRepeatType(repeatList));
        bong5Alarm.setInfo(name);
        // Calendar.DATE is the day of the month, for example 15.
        bong5Alarm.setDate(Calendar.getInstance().get(Calendar.DATE));

        // The bracelet is written first, and the server is updated only from finished.
        BraceletManager.getSdk().setAlarms(bong5Alarm, new ResultCallback() {
            @Override
            public void finished() {
                uploadAlarm(id, name, weekdays, time, open, callback);
            }

            @Override
            public void onError(Throwable e) {
                // The caller's callback is told of the failure, so the switch goes back to the
                // look it had before.
                if (callback != null) {
                    callback.onReqFailed(null, e.getMessage());
                }
                hideLoading();
                ToastUtils.show(getString(R.string.setting_up_fail));
            }
        });
    }

    /**
     * Turns the day numbers (0 = Sunday … 6 = Saturday) into seven flags, Sunday first. For
     * example, "1,3" gives [false, true, false, true, false, false, false].
     */
    private List<Boolean> parseWeekdays(String weekdays) {
        List<Boolean> repeatList = new ArrayList<>();
        List<String> split = Arrays.asList(weekdays.split(","));
        for (int i = 0; i < 7; i++) {
            // Tokens are matched as exact strings against "0" to "6", so repeated tokens change
            // nothing.
            repeatList.add(split.contains(String.valueOf(i)));
        }
        return repeatList;
    }

    /**
     * Returns 0 when no day repeats, 2 when every day repeats, otherwise 1.
     * @param repeatList
     * @return
     */
    private int getRepeatType(List<Boolean> repeatList) {
        boolean isFree = true;
        boolean isEveryday = true;
        // An empty list leaves both flags true, and 0 is returned because isFree is checked first.
        for (Boolean aBoolean : repeatList) {
            if (aBoolean) {
                isFree = false;
            } else {
                isEveryday = false;
            }
        }
        if (isFree) {
            return 0;
        }
        if (isEveryday) {
            return 2;
        }
        return 1;
    }

    /**
     * 找到可以用的闹钟index
     */
    private int findFreeAlarmIndex() {
        // Returns the lowest slot 0, 1 or 2 that no item uses; if items hold slots 0 and 2, it
        // returns 1. When all three are taken it returns 0, but onAddClockClick already stops at
        // three items.
        for (int i = 0; i < 3; i++) {
            Boolean isFree = true;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).getAlarmIndex() == i) {
                    isFree = false;
                }
            }
            if (isFree) {
                return i;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleView;
        public TextView descView;
        public View switchView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.descView = itemView.findViewById(R.id.tvDesc);
            this.switchView = itemView.findViewById(R.id.ivSwitch);
            // Each new holder starts drawn as on; bindViewHolder then sets the real state.
            setOpen(switchView);
        }
    }

    /**
     * Its state holds the listener, the view and the join point, in the order
     * SwitchClickListener.onClick packs them. run ignores its argument and uses that state.
     */
    public static class SwitchClickClosure extends AroundClosure {
        public SwitchClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            SwitchClickListener.onSwitchClick((SwitchClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    /**
     * One listener per bound row, holding the alarm and the activity its switch acts on.
     */
    static class SwitchClickListener implements View.OnClickListener {
        final BraceletAlarmBean bean;
        final ClockSettingActivity activity;
        private static JoinPoint.StaticPart clickStaticPart = null;
        static {
            initStaticParts();
        }

        private static void initStaticParts() {
            Factory factory = new Factory("ClockSettingActivity.java", SwitchClickListener.class);
            clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.setting.ClockSettingActivity$SwitchClickListener", "android.view.View", "v", "", "void"), 79);
        }

        SwitchClickListener(ClockSettingActivity activity, BraceletAlarmBean braceletAlarmBean) {
            this.activity = activity;
            this.bean = braceletAlarmBean;
        }

        static final void onSwitchClick(SwitchClickListener listener, View view, JoinPoint joinPoint) {
            // The view's selected flag is its current drawn state: a selected switch is turned off
            // and sent with 0, and an unselected one is turned on and sent with 1.
            if (view.isSelected()) {
                listener.activity.setSwitchOff(view, true, listener.bean);
            } else {
                listener.activity.setSwitchOn(view, true, listener.bean);
            }
        }

        // Routes the click through SingleClickAspect, which then calls onSwitchClick
        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                Object[] args = new Object[]{this, v, joinPoint};
                // If the aspect lets the click through, SwitchClickClosure.run calls
                // onSwitchClick.
                singleClickAspect.aroundClick(new SwitchClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Same pattern as SwitchClickClosure, with run forwarding to onEditClockClick.
     */
    public static class EditClockClickClosure extends AroundClosure {
        public EditClockClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            EditClockClickListener.onEditClockClick((EditClockClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    static class EditClockClickListener implements View.OnClickListener {
        final BraceletAlarmBean bean;
        final ClockSettingActivity activity;
        private static JoinPoint.StaticPart clickStaticPart = null;
        static {
            initStaticParts();
        }

        private static void initStaticParts() {
            Factory factory = new Factory("ClockSettingActivity.java", EditClockClickListener.class);
            clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.bracelet.setting.ClockSettingActivity$EditClockClickListener", "android.view.View", "v", "", "void"), 89);
        }

        EditClockClickListener(ClockSettingActivity activity, BraceletAlarmBean braceletAlarmBean) {
            this.activity = activity;
            this.bean = braceletAlarmBean;
        }

        /**
         * Fills the extras AddClockActivity gets in edit mode. The bean's "hour:minute" time is
         * split so that "07:30" gives hour 7 and minutes 30. The alarm's own slot is passed as
         * "index", so an edit keeps its place on the bracelet.
         */
        static final void onEditClockClick(EditClockClickListener listener, View view, JoinPoint joinPoint) {
            Bundle bundle = new Bundle();
            String[] times = listener.bean.getTime().split(":");
            bundle.putString("NAME", listener.bean.getName());
            bundle.putInt("hour", Integer.parseInt(times[0]));
            bundle.putInt("minutes", Integer.parseInt(times[1]));
            bundle.putString("repeat", listener.bean.getWeekday());
            bundle.putInt("id", listener.bean.getId());
            bundle.putBoolean("is_edit_mode", true);
            bundle.putBoolean("is_open", listener.bean.getOpen() == 1);
            bundle.putInt("index", listener.bean.getAlarmIndex());
            listener.activity.navigateForResult(bundle, AddClockActivity.class, 0);
        }

        // Routes the click through SingleClickAspect, which then calls onEditClockClick
        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                Object[] args = new Object[]{this, v, joinPoint};
                // If the aspect lets the click through, EditClockClickClosure.run calls
                // onEditClockClick.
                singleClickAspect.aroundClick(new EditClockClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Unpacks the activity, the view and the join point stored by the activity's onClick and calls
     * onAddClockClick.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            ClockSettingActivity.onAddClockClick((ClockSettingActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

/*
 * Points screen, opened through start, which sends users who are not logged in to the login screen
 * instead. loadData fetches a PointsBean and shows the total. It then picks a layout by indexDay:
 * 0 shows the normal task list with the day tabs hidden, while 1 to 3 show the day tabs, mark
 * icons from indexStates and fill the new task list. Clicks on the service, rule, right header and
 * back views pass through the single-click aspect to the static handleClick. The bean stays in a
 * field because handleClick reads its imId.
 */
package com.ralnolio.familyhealth.ui.points;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.PointsBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.SPDataManager;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class MyPointsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once at class load by initJoinPoints; each click wraps it in a fresh join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * Login state comes from SPDataManager. Either way a new activity starts from the given
     * context, which must be able to start activities.
     */
    public static void start(Context context) {
        if (SPDataManager.getInstance().isLogin())
            context.startActivity(new Intent(context, MyPointsActivity.class));
        else{
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Null until getPointsInfo succeeds. handleClick reads imId from it for the service view.
     */
    PointsBean pointsBean;
    private TextView ruleView;
    private TextView sumView;
    private ImageView dayOneIcon;
    private View dayOneTab;
    private ImageView dayTwoIcon;
    private View dayTwoTab;
    private ImageView dayThreeIcon;
    private View dayThreeTab;
    private LinearLayout newTasksLayout;
    private LinearLayout normalTasksLayout;
    private TextView titleView2;
    private ImageView successTasksIcon;
    private TextView kefuView;
    private View backView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mypoints;
    }

    @Override
    protected void initViews() {
         // rightContentView comes from the base class, and initListeners gives it this activity as
         // click listener.
         rightContentView=findViewById(R.id.tvRightContent);
        titleView2 = findViewById(R.id.v_title);
        ruleView = findViewById(R.id.v_rule);
        sumView = findViewById(R.id.v_sum);
        dayOneIcon = findViewById(R.id.v_dayone);
        dayOneTab = findViewById(R.id.v_dayone_tab);
        dayTwoIcon = findViewById(R.id.v_daytwo);
        dayTwoTab = findViewById(R.id.v_daytwo_tab);
        dayThreeIcon = findViewById(R.id.v_daythree);
        dayThreeTab = findViewById(R.id.v_daythree_tab);
        newTasksLayout = findViewById(R.id.v_new_tasks);
        normalTasksLayout = findViewById(R.id.v_normal_tasks);
        successTasksIcon = findViewById(R.id.v_success_tasks);
        backView = findViewById(R.id.v_back);
        kefuView = findViewById(R.id.v_kefu);

    }

    @Override
    protected void initListeners() {
        // Only these four views route to onClick; handleClick ignores any other id.
        kefuView.setOnClickListener(this);
        ruleView.setOnClickListener(this);
        rightContentView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

        // The loader is hidden first on both success and failure, so it never stays on screen
        // after a reply.
        showLoading();
        InterfaceAPI.getInstance().getPointsInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                pointsBean = result.getData(new TypeToken<PointsBean>() {});
                showPoints(pointsBean);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse,String errorInfo) {
                hideLoading();
                ToastUtils.show("网络异常");
            }
        });

    }

    /**
     * Example: integral 120 with indexDay 2 shows "120" and the day-two layout. An indexDay
     * outside 0 to 3 only updates the total.
     */
    private void showPoints(PointsBean points) {
        sumView.setText(String.valueOf(points.integral));
        switch (points.indexDay) {
            case 0:
                showDayZero(points);
                break;
            case 1:
                showDayOne(points);
                break;
            case 2:
                showDayTwo(points);
                break;
            case 3:
                showDayThree(points);
                break;
        }
    }

    /**
     * Day one keeps the layout's default tabs and icons. It only swaps in the day-one success icon
     * when indexStates[0] is true.
     */
    private void showDayOne(PointsBean points) {
        normalTasksLayout.setVisibility(View.GONE);
        if (points.indexStates[0]){
            dayOneIcon.setImageResource(R.mipmap.oneday_success);
        }
        addTaskViews(newTasksLayout, points.taskVoList);
    }

    private void showDayTwo(PointsBean points) {
        // The day-two icon first gets its in-progress image, and the success check below overrides
        // it. The order of these steps matters, and indexStates needs at least two entries.
        dayTwoIcon.setImageResource(R.mipmap.twoday_ing);
        if (points.indexStates[0]){
            dayOneIcon.setImageResource(R.mipmap.oneday_success);
        }
        if (points.indexStates[1]){
            dayTwoIcon.setImageResource(R.mipmap.twoday_success);
        }
        normalTasksLayout.setVisibility(View.GONE);
        dayOneTab.setVisibility(View.GONE);
        dayTwoTab.setVisibility(View.VISIBLE);
        addTaskViews(newTasksLayout, points.taskVoList);
    }

    private void showDayThree(PointsBean points) {
        // Both later days start as in progress and are then upgraded one by one; indexStates needs
        // at least three entries here.
        dayTwoIcon.setImageResource(R.mipmap.twoday_ing);
        dayThreeIcon.setImageResource(R.mipmap.threeday_ing);
        if (points.indexStates[0]){
            dayOneIcon.setImageResource(R.mipmap.oneday_success);
        }
        if (points.indexStates[1]){
            dayTwoIcon.setImageResource(R.mipmap.twoday_success);
        }
        if (points.indexStates[2]){
            dayThreeIcon.setImageResource(R.mipmap.threeday_success);
        }
        dayOneTab.setVisibility(View.GONE);
        dayTwoTab.setVisibility(View.GONE);
        dayThreeTab.setVisibility(View.VISIBLE);
        normalTasksLayout.setVisibility(View.GONE);
        // When all three days are done, the reward image and the service link replace the task
        // list. Otherwise the day's tasks are listed as on the other days.
        if (points.indexStates[0]&&points.indexStates[1]&&points.indexStates[2]){
             successTasksIcon.setVisibility(View.VISIBLE);
             kefuView.setVisibility(View.VISIBLE);
            newTasksLayout.setVisibility(View.GONE);
            // Grey text around a highlight in the same colour the checklist uses for positive
            // values.
            kefuView.setText(Html.fromHtml("<font  color='#666666'>如有疑问，请</font><font  color='#FE6265'>联系客服</font><font  color='#666666'>！</font>"));
            ImageUtils.loadImage(successTasksIcon, points.rewardUrl, 6);
        }else {
            addTaskViews(newTasksLayout, points.taskVoList);
        }
    }

    /**
     * indexDay 0 hides every day icon, every tab and the new task list, shows the normal list and
     * changes the header title.
     */
    private void showDayZero(PointsBean points) {
        dayOneIcon.setVisibility(View.GONE);
        dayOneTab.setVisibility(View.GONE);
        dayTwoIcon.setVisibility(View.GONE);
        dayTwoTab.setVisibility(View.GONE);
        dayThreeIcon.setVisibility(View.GONE);
        dayThreeTab.setVisibility(View.GONE);
        newTasksLayout.setVisibility(View.GONE);
        normalTasksLayout.setVisibility(View.VISIBLE);
        titleView2.setText("天天赚壹豆，购物能抵现");
        addTaskViews(normalTasksLayout, points.taskVoList);
    }

    /**
     * Appends one PointsTaskView per entry after any existing children; the list must not be null.
     */
    private void addTaskViews(LinearLayout parent, List<PointsBean.TaskVoList> taskVoList) {
        for (PointsBean.TaskVoList  taskVoList1: taskVoList) {
            PointsTaskView taskView=new PointsTaskView(this,null);
            taskView.setData(taskVoList1);
            parent.addView(taskView);
        }
    }


    // the click goes through the single-click aspect, which decides whether handleClick runs
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            aspect.aroundClick(new MyPointsActivity.ClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds the static description of onClick that every makeJP call in onClick uses.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MyPointsActivity.java", MyPointsActivity.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.points.MyPointsActivity", "android.view.View", "v", "", "void"), 240);
    }

    static {
        // Runs at class load, so onClickStaticPart is set before the first click.
        initJoinPoints();
    }

    /**
     * Static so that the closure can call it with the activity as first argument. Each id opens
     * its screen, and back finishes the activity.
     */
    static final void handleClick(MyPointsActivity myPointsActivity,  View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.tvRightContent:
                MyPointsChecklistActivity.start(myPointsActivity);
                break;
            case R.id.v_back:
                myPointsActivity.finish();
                break;
            case R.id.v_kefu:
                // Needs loadData to have succeeded, because pointsBean supplies the service
                // account id.
                MyP2PMessageActivity.start(myPointsActivity, myPointsActivity.pointsBean.imId, NimUIKitImpl.commonP2PSessionCustomization, null);
                break;
            case R.id.v_rule:
                MyPointsRuleActivity.start(myPointsActivity);
                break;
        }
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to an erased T lets the original throwable propagate without a throws
        // clause.
        throw (T) throwable;
    }

    /**
     * Aspect closure whose state holds the activity, the view and the join point, in the order
     * onClick packs them.
     */
    public static class ClickClosure extends AroundClosure {

        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            // The args parameter is ignored; everything comes from the state captured at
            // construction.
            MyPointsActivity.handleClick((MyPointsActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }

    }
}

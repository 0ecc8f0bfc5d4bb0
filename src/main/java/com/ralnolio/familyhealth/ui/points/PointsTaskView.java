/*
 * Renders one points task as a card showing its title, description, progress as current over
 * target, and reward, and turns the action button into a jump to another screen chosen by the
 * task's clientJump code. setData must run before any click, because the click path reads taskVo,
 * and the button gets this view as its listener only when the task is not in state 1. A click is
 * packed into an AspectJ join point and closure and handed to SingleClickAspect.aroundClick. Only
 * the closure's run reaches dispatchClickJump, so the aspect sits between the tap and the
 * navigation.
 */
package com.ralnolio.familyhealth.ui.points;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.PointsBean;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.devices.DeviceListActivity;
import com.ralnolio.familyhealth.ui.shop.ShopActivity;
import com.ralnolio.familyhealth.utils.SPDataManager;
import com.ralnolio.familyhealth.utils.ShareUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class PointsTaskView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Static description of onClick's execution. It is built once in the static initializer and
     * reused for every join point that onClick creates.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    private TextView titleView;
    private TextView contentView;
    private TextView countView;
    private TextView pointsView;
    private TextView gotoView;
    private PointsBean.TaskVoList taskVo;

    static {
        initJoinPoints();
    }

    //为onClick建立切点，供防重复点击切面使用
    private static void initJoinPoints() {
        // The factory records the source file name and declaring class. makeSJP then describes
        // onClick as a method-execution taking one View parameter named v and returning void.
        Factory factory = new Factory("PointsTaskView.java", PointsTaskView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.points.PointsTaskView", "android.view.View", "v", "",
                        "void"), 79);
    }

    public PointsTaskView(Context context) {
        super(context);
        initViews();
    }

    public PointsTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    private void initViews() {
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls below search its children. Both constructors call this method, so the five text
        // fields are set however the view is created.
        inflate(getContext(), R.layout.view_pointstask, this);
        titleView = findViewById(R.id.v_title);
        contentView = findViewById(R.id.v_content);
        countView = findViewById(R.id.v_count);
        pointsView = findViewById(R.id.v_points);
        gotoView = findViewById(R.id.v_goto);

    }

    /**
     * Must be called with a task before the button can be clicked, since dispatchClickJump reads
     * the stored taskVo.
     */
    public void setData(PointsBean.TaskVoList taskVo) {
        this.taskVo = taskVo;

        titleView.setText(taskVo.taskName);
        contentView.setText(taskVo.taskDesc);
        // fromHtml turns the font tags into coloured spans. For example, curRate 2 and taskRate 5
        // show 完成 in dark grey, 2 in red, and /5 in dark grey.
        countView.setText(Html.fromHtml("<font  color='#333333'>完成</font><font  color='#FE6265'>" + taskVo.curRate + "</font><font  color='#333333'>/" + taskVo.taskRate + "</font>"));
        // With taskVal 20 the label reads 奖励20壹豆.
        pointsView.setText("奖励" + taskVo.taskVal + "壹豆");
        // State 1 shows the claimed style and clears the listener, so the button does nothing.
        // Every other state shows the go style and makes this view the listener, so taps reach
        // onClick only for tasks not yet claimed.
        if (taskVo.taskState == 1) {//已领取
            gotoView.setText("已领取");
            gotoView.setBackgroundResource(R.drawable.bg_points_success);
            gotoView.setOnClickListener(null);
        } else {//待领取
            gotoView.setText("去完成");
            gotoView.setBackgroundResource(R.drawable.bg_points_go);
            gotoView.setOnClickListener(this);
        }

    }

    /**
     * Routes on clientJump. Code 1 shares an invite link. Codes 2, 4 and 6 post a tag event and
     * open NewMainActivity. Codes 3 and 5 open another screen and finish the current one. Any
     * other value does nothing.
     */
    static final void dispatchClickJump(PointsTaskView taskView, View v, JoinPoint joinPoint) {
        switch (taskView.taskVo.clientJump) {
            case 1://客户端分享
                // The shared link is clientParam with a user query appended. For example,
                // clientParam P and user id 42 give P?user=42.
                ShareUtil.share(v.getContext(), true, R.mipmap.points_share,
                        "好友邀请您，领取新人福利！",
                        "您有一份新人福利待领取", taskView.taskVo.clientParam + "?user="+ SPDataManager.getInstance().getUserId(),null,null);
                break;
            case 2://跳转到推荐app页面
                // The tag is posted before NewMainActivity starts. Cases 6 and 4 repeat this
                // pattern with message and home.
                NewMainActivity.postTagEvent("recommend");
                v.getContext().startActivity(new Intent(v.getContext(), NewMainActivity.class));
                break;
            case 3://跳转到绑定设备
                // The context is cast to Activity so the hosting screen can be finished after the
                // new one starts. This requires the view to be inflated with an Activity context,
                // as case 5 does too.
                v.getContext().startActivity(new Intent(v.getContext(), DeviceListActivity.class));
                ((Activity)v.getContext()).finish();
                break;
            case 5://跳转到积分商城
                ShopActivity.start(v.getContext());
                ((Activity)v.getContext()).finish();
                break;
            case 6://跳转消息页面
                NewMainActivity.postTagEvent("message");
                v.getContext().startActivity(new Intent(v.getContext(), NewMainActivity.class));
                break;
            case 4://跳转首页资讯
                NewMainActivity.postTagEvent("home");
                v.getContext().startActivity(new Intent(v.getContext(), NewMainActivity.class));
                break;
        }
    }

    //点击经防重复点击切面转发到dispatchClickJump
    @Override
    public void onClick(View v) {
        try {
            // The join point uses this as both the executing object and the target, with v as its
            // single argument.
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // The order must match the state indexes read in PointsTaskView.ClickClosure.run: 0 is
            // this view, 1 is the clicked View, 2 is the join point.
            Object[] args = {this, v, joinPoint};
            // linkClosureAndJoinPoint binds the closure to the join point with the given flags
            // before the aspect receives it.
            aspect.aroundClick(new PointsTaskView.ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, leaves unchanged through rethrow's generic cast, so
            // onClick needs no throws clause.
            throw rethrow(throwable);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without being declared. The
     * RuntimeException return type exists only so callers can write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * This is the closure the aspect runs to carry on with the click. Its state is the array
     * passed to the constructor.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            // Returns null because onClick has no result.
            PointsTaskView.dispatchClickJump(((PointsTaskView) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
            return null;
        }
    }
}

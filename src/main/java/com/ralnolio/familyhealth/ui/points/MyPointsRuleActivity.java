/*
 * Screen that sets a toolbar titled 壹豆规则 on the activity_mypoints_rule layout and loads no data.
 * Like the other points screens, onClick goes through the single-click aspect, and a closure then
 * calls the static handleClick.
 */
package com.ralnolio.familyhealth.ui.points;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class MyPointsRuleActivity extends BaseActivity implements View.OnClickListener{

    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * Starts with no extras and with no login check, unlike MyPointsActivity.start.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MyPointsRuleActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mypoints_rule;
    }

    @Override
    protected void initViews() {
        setupToolbar("","壹豆规则","",true);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    // the click goes through the single-click aspect, which decides whether handleClick runs
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // Packs the activity, the view and the join point in the order ClickClosure.run
            // unpacks them.
            aspect.aroundClick(new MyPointsRuleActivity.ClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("MyPointsRuleActivity.java", MyPointsRuleActivity.class);
        // Static description of onClick, built once so that every click reuses it.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.points.MyPointsRuleActivity", "android.view.View", "v", "", "void"), 48);
    }
    static {
        // Runs at class load, so onClickStaticPart is set before the first click.
        initJoinPoints();
    }

    static final void handleClick(MyPointsRuleActivity activity, View v, JoinPoint joinPoint) {
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to an erased T rethrows the original throwable as it is.
        throw (T) throwable;
    }

    /**
     * Aspect closure whose state holds the activity, the view and the join point.
     */
    public static class ClickClosure extends AroundClosure {

        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // The args parameter is ignored; the call uses index 0 as the activity, 1 as the view
            // and 2 as the join point.
            Object[] state = this.state;
            MyPointsRuleActivity.handleClick((MyPointsRuleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }

    }
}

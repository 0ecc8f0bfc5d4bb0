/*
 * Landing screen that offers two choices through its buttons: create a family circle or join one.
 * onClick wraps each click in an AspectJ join point and lets SingleClickAspect run a ClickClosure,
 * which calls the static handleClick. handleClick then navigates with a bundle tagged with this
 * screen's name. A public static field holds the most recently initialised instance; it is set
 * when the views are built and cleared on destroy.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class OpenFamilyCircleActivity extends BaseActivity implements View.OnClickListener {

    private static JoinPoint.StaticPart clickPoint = null;
    private  Button createButton;
    private  Button joinButton;
    /**
     * Holds the most recently initialised instance. It is set in initViews and cleared in
     * onDestroy when it still refers to the instance being destroyed.
     */
    public static OpenFamilyCircleActivity current;

    static {
        initStaticParts();
    }

    // Join point used to route onClick through SingleClickAspect
    private static void initStaticParts() {
        Factory factory = new Factory("OpenFamilyCircleActivity.java", OpenFamilyCircleActivity.class);
        clickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.familyCircle.OpenFamilyCircleActivity",
                        "android.view.View", "view", "", "void"), 43);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_family_circle;
    }


    /**
     * Nothing is fetched for this screen.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so destroying an older instance does
        // not wipe a newer one that has since run initViews.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Published before the views are wired, so the reference is available as soon as initViews
        // runs.
        current=this;
        setupToolbar("", getString(R.string.open_family_circle), "", true);
        createButton=findViewById(R.id.btnCreateFamilyCircle);
        joinButton=findViewById(R.id.btnJoinFamilyCircle);
    }

    @Override
    protected void initListeners() {
        // Both buttons share this onClick, and handleClick tells them apart by id.
        createButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(clickPoint, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] state = {this, view, point};
            // The aspect decides whether ClickClosure runs. The state order of activity, view and
            // join point must match the casts in run.
            aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Both targets receive a bundle whose "activity" key names this screen. Any other id falls
     * through without action.
     */
    static final void handleClick(OpenFamilyCircleActivity activity, View v, JoinPoint point) {
        Bundle bundle;
        switch(v.getId()){
            case R.id.btnCreateFamilyCircle:
                bundle=new Bundle();
                bundle.putString("activity","OpenFamilyCircleActivity");
                activity.navigateTo(CreateFamilyCircleActivity.class,bundle);
                break;
            case R.id.btnJoinFamilyCircle:
                bundle=new Bundle();
                bundle.putString("activity","OpenFamilyCircleActivity");
                activity.navigateTo(ApplyJoinFamilyActivity.class,bundle);
                break;

        }
    }

    /**
     * Rethrows the aspect's Throwable unchanged, checked ones included, through an erased cast.
     * The return type only lets the caller write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * run ignores its arguments and forwards the captured state to handleClick.
     */
    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            OpenFamilyCircleActivity.handleClick((OpenFamilyCircleActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

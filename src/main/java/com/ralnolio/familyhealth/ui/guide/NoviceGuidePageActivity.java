/*
 * Plays a tap-through tutorial on one ImageView and closes itself after three taps. The activity
 * is its own click listener. Each tap on ivGuide goes through SingleClickAspect's around advice
 * via ClickClosure. When the advice proceeds, handleGuideClick advances currentStep and swaps the
 * image, and on the last step it stores main_home_guidance in preUtils and finishes.
 */
package com.ralnolio.familyhealth.ui.guide;

import android.view.View;
import android.widget.ImageView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 新手引导
 */
public class NoviceGuidePageActivity extends BaseActivity implements
        View.OnClickListener {

    private static JoinPoint.StaticPart clickPointcut = null;

    private ImageView guideImageView;
    /**
     * Number of taps handled so far; it starts at 0 while ivGuide shows whatever image the layout
     * gives it.
     */
    private int currentStep = 0;
    private static final int[] guideImages = new int[]{
            R.drawable.home_guide1,
            R.drawable.home_guide2,
            R.drawable.home_guide3,
    };

    static {
        initPointcut();
    }

    // 描述 onClick 执行点的静态连接点，供点击切面使用
    private static void initPointcut() {
        Factory factory = new Factory("NoviceGuidePageActivity.java", NoviceGuidePageActivity.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.guide.NoviceGuidePageActivity", "android.view.View", "view", "", "void"), 47);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_guide;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {
        guideImageView = findViewById(R.id.ivGuide);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Relies on initViews having already assigned guideImageView.
        guideImageView.setOnClickListener(this);

    }

    static final void handleGuideClick(NoviceGuidePageActivity activity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.ivGuide:
                // The step is incremented before the loop, so index 0 of guideImages is never set
                // here: tap 1 shows home_guide2 and tap 2 shows home_guide3.
                activity.currentStep++;
                for (int i = 0; i < guideImages.length; i++) {
                    if (activity.currentStep == i) {
                        activity.guideImageView.setImageResource(guideImages[i]);
                    }
                }
                // On the third tap currentStep reaches 3, the array length, so no image matched
                // above; the flag is stored and then the activity finishes.
                if (activity.currentStep == guideImages.length) {
                    preUtils.putBoolean("main_home_guidance", true);
                    activity.finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            // Must stay in the order activity, view, join point that ClickClosure.run casts back.
            Object[] args = new Object[]{this, view, joinPoint};
            singleClickAspect.aroundClick(new NoviceGuidePageActivity.ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出切面中的受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave onClick unchanged.
        throw (T) thrown;
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // Reads the array captured at construction, not the run argument.
            Object[] state = this.state;
            NoviceGuidePageActivity.handleGuideClick((NoviceGuidePageActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

/*
 * Shows a four-page, swipeable image guide in a ViewPager and leaves for NewMainActivity when the
 * image on the last page is tapped. initViews installs GuideViewPagerAdapter, which inflates one
 * page per entry of guidePageImages and attaches LastPageClickListener only to the final image. A
 * tap builds an AspectJ join point and hands a LastPageClickClosure to SingleClickAspect's around
 * advice. When that advice proceeds, handleGuideClick stores the guide_page_show flag in preUtils
 * and calls jumpToMain.
 */
package com.ralnolio.familyhealth.ui.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    //引导页图片
    private static final int[] guidePageImages= new int[]{R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3, R.drawable.guide_page4};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // The adapter uses this activity as the Context for its LayoutInflater, and as an inner
        // class it also keeps the activity so jumpToMain can be called later.
        viewPager = findViewById(R.id.vp_guide);
        GuideActivity.GuideViewPagerAdapter guideAdapter = new GuideViewPagerAdapter(this);
        viewPager.setAdapter(guideAdapter);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Package-private so the static LastPageClickListener can reach it through its adapter's
     * activity field; it passes no extras Bundle.
     */
    final void jumpToMain() {
        navigateAndFinish(NewMainActivity.class, null);
    }

    /**
     * Inner rather than static, so each adapter is tied to the GuideActivity that created it.
     */
    class GuideViewPagerAdapter extends PagerAdapter {
        // 外部 Activity，供最后一页的点击监听使用
        final GuideActivity activity = GuideActivity.this;
        private LayoutInflater inflater;
        public GuideViewPagerAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return guidePageImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated page layout itself as the key object, so an
            // identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout guidePageLayout = (RelativeLayout)inflater.inflate(R.layout.vp_guide_page,null);
            final ImageView guideImg = guidePageLayout.findViewById(R.id.iv_guide);
            //得到要显示的引导页资源id
            int rid = guidePageImages[position];
            // Only the final index gets a listener: with four images that is position 3, so taps
            // on earlier pages do nothing.
            if(position == guidePageImages.length-1){
                guideImg.setOnClickListener(new GuideActivity.LastPageClickListener(this));
            }
            guideImg.setImageResource(rid);
            // The page must be in the container before it is returned as its own key; destroyItem
            // removes that same view when the pager drops the page.
            container.addView(guidePageLayout);
            return guidePageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    static class LastPageClickListener implements View.OnClickListener {
        /**
         * Static description of onClick's execution, filled by the static initializer before any
         * instance can receive a click.
         */
        private static JoinPoint.StaticPart clickPointcut = null;
        final GuideActivity.GuideViewPagerAdapter adapter;

        LastPageClickListener(GuideActivity.GuideViewPagerAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The flag is stored before jumpToMain navigates and finishes the activity.
         */
        static final void handleGuideClick(GuideActivity.LastPageClickListener listener, View view, JoinPoint joinPoint) {
            GuideActivity.preUtils.putBoolean("guide_page_show", true);
            listener.adapter.activity.jumpToMain();
        }

        // 描述 onClick 执行点的静态连接点，供点击切面使用
        private static void initPointcut() {
            Factory factory = new Factory("GuideActivity.java", GuideActivity.LastPageClickListener.class);
            clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.guide.GuideActivity$LastPageClickListener", "android.view.View", "v", "", "void"), 67);
        }

        static {
            initPointcut();
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                // The order listener, view, join point must match the indexes
                // LastPageClickClosure.run reads back from its state.
                Object[] args = new Object[]{this, view, joinPoint};
                singleClickAspect.aroundClick(new GuideActivity.LastPageClickClosure(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // onClick cannot declare checked exceptions, so whatever the advice throws is
                // rethrown unchanged instead of being wrapped.
                throw sneakyThrow(throwable);
            }
        }

        // 原样抛出切面中的受检异常
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erases to Throwable, so the original object is
            // thrown; the RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }

    /**
     * Runs the listener's work when the around advice proceeds; run ignores its argument and uses
     * the array captured by the constructor.
     */
    public static class LastPageClickClosure extends AroundClosure {
        public LastPageClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            GuideActivity.LastPageClickListener.handleGuideClick((GuideActivity.LastPageClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

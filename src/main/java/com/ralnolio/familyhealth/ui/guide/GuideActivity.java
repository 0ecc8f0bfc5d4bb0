package com.ralnolio.familyhealth.ui.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;

/**
 * Full-screen guide pager. Tapping the image on the last page stores guide_page_show as true and
 * opens the main screen.
 */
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
        viewPager = findViewById(R.id.vp_guide);
        GuideActivity.GuideViewPagerAdapter guideAdapter = new GuideViewPagerAdapter(this);
        viewPager.setAdapter(guideAdapter);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Package-private so the last-page click listener can call it. navigateAndFinish also finishes
     * this activity.
     */
    final void jumpToMain() {
        navigateAndFinish(NewMainActivity.class, null);
    }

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
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the page is attached only by the addView below.
            RelativeLayout guidePageLayout = (RelativeLayout)inflater.inflate(R.layout.vp_guide_page,null);
            final ImageView guideImg = (ImageView)guidePageLayout.findViewById(R.id.iv_guide);
            //得到要显示的引导页资源id
            int rid = guidePageImages[position];
            // Only the final page gets a click listener. Earlier pages can only be swiped.
            if(position == guidePageImages.length-1){
                guideImg.setOnClickListener(new GuideActivity$GuideViewPagerAdapter$1(this));
            }
            guideImg.setImageResource(rid);
            container.addView(guidePageLayout);
            // The page view is its own key object, which is why isViewFromObject compares by
            // identity and destroyItem removes the object directly.
            return guidePageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
}

/*
 * Home-page recommendation list that fills the fixed child ImageViews of vgRecommendList from a
 * list of HomeRecommendBean. Each call resizes every child to a fixed width-to-height ratio and
 * hides them all, then shows and binds as many children as there are beans. A tap passes through
 * SingleClickAspect via ClickClosure to handleClick, which hands the bean's title, ad URL and jump
 * type to JumpUtils.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.HomeRecommendBean;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.JumpUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 首页推荐组件
 */

public class HomeRecommendView extends LinearLayout implements View.OnClickListener {

    /**
     * Width divided by height for each banner; the height is the usable width divided by this
     * value.
     */
    private static final float ASPECT_RATIO = 2.79f;
    private static JoinPoint.StaticPart onClickStaticPart = null;
    /**
     * Set in onFinishInflate. Its children are the reused banner slots, and its id also serves as
     * the tag key.
     */
    private ViewGroup recommendList;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("HomeRecommendView.java", HomeRecommendView.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.HomeRecommendView", "android.view.View", "v", "",
                "void"), 86);
    }

    public HomeRecommendView(Context context) {
        super(context);
    }

    public HomeRecommendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recommendList = findViewById(R.id.vgRecommendList);
    }

    public void setRecommendData(List<HomeRecommendBean> list) {

        // The first pass resets every slot, so slots without a bean stay hidden after a shorter
        // list.
        final int childCount = recommendList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = recommendList.getChildAt(i);
            setItemHeight(childView, ASPECT_RATIO);
            childView.setVisibility(GONE);
        }

        // Shows min(childCount, list.size()) slots: with 3 slots and 5 beans, 3 show; with 3 slots
        // and 1 bean, 2 stay hidden. list must be non-null.
        for (int i = 0; i < childCount && i < list.size(); i++) {
            View childView = recommendList.getChildAt(i);
            HomeRecommendBean bean = list.get(i);
            childView.setVisibility(VISIBLE);
            // Stored under recommendList's id as the key; handleClick reads it back with the same
            // key.
            childView.setTag(recommendList.getId(), bean);
            childView.setOnClickListener(this);
            // Every child of recommendList must be an ImageView for this cast to succeed.
            ImageView imageView = (ImageView) childView;
            ImageUtils.loadRoundImage(imageView, bean.getImgUrl(), 8);
        }
    }

    // 按宽高比 2.79 设置条目高度
    private void setItemHeight(View itemView, float aspectRatio) {
        // Example: on a 1080 px wide screen where 20 dp is 60 px, the width is 1080 - 120 = 960,
        // and 960 / 2.79 truncates to 344 px. The 20 dp is subtracted once for each side.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int widthWithPadding = screenWidth - DensityUtils.dp2px(getContext(), 20) * 2;
        layoutParams.height = (int) (widthWithPadding / aspectRatio);
        itemView.setLayoutParams(layoutParams);
    }

    static final void handleClick(HomeRecommendView recommendView, View view, JoinPoint joinPoint) {
        // Only bound slots have this listener, so the tag is the bean set for that slot in the
        // last setRecommendData call.
        HomeRecommendBean bean = (HomeRecommendBean) view.getTag(recommendView.recommendList.getId());
        JumpUtils.jump(recommendView.getContext(), bean.getTitle(), bean.getAdUrl(), bean.getJumpType());
    }

    // 点击先经 SingleClickAspect 过滤，再执行 handleClick
    @Override
    public void onClick(View view) {
        // The state order {this, view, joinPoint} must match ClickClosure.
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, view, joinPoint};
            aspect.aroundClick(new ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // The aspect's Throwable is rethrown unchanged, checked or not.
            throw rethrow(throwable);
        }
    }

    /**
     * Never returns; the generic cast lets a checked Throwable escape onClick without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds {view owner, tapped view, joinPoint} as state; run calls handleClick with them in that
     * order.
     */
    public static class ClickClosure extends AroundClosure {
      public ClickClosure(Object[] args) {
        super(args);
      }

      @Override
      public Object run(Object[] args) {
        Object[] state = this.state;
        HomeRecommendView.handleClick((HomeRecommendView)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}

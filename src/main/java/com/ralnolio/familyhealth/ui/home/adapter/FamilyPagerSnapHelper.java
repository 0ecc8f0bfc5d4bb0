/*
 * Snaps a horizontal RecyclerView so that the chosen child settles with its start edge at the left
 * edge of the list, and reports each fling target to an optional OnPageSelectListener.
 * findSnapView picks the child through findCenterView, calculateDistanceToFinalSnap measures how
 * far to scroll, and findTargetSnapPosition passes on the base PagerSnapHelper result. All of them
 * share one horizontal OrientationHelper, which is created for the first layout manager seen and
 * then cached.
 */
package com.ralnolio.familyhealth.ui.home.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FamilyPagerSnapHelper extends PagerSnapHelper {

    @SuppressWarnings("unused")
    private static final String TAG = "FamilyPagerSnapHelper";

    //监听
    public interface  OnPageSelectListener {
        void onPageSelected(int position);
    }

    private OrientationHelper orientationHelper;

    private OnPageSelectListener pageSelectListener;

    @Override
    public int findTargetSnapPosition(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // The index is passed to the listener before it is returned, even when the base class
        // returns RecyclerView.NO_POSITION.
        int index = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelected(index);
        }
        return index;
    }

    /**
     * Only the first entry can be nonzero, and only when layoutManager.canScrollHorizontally() is true. The second
     * entry is always 0.
     */
    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // Scrolling by the child's decorated start brings that edge to 0. A child starting at
            // 300 scrolls 300 px forward, and one starting at -120 scrolls 120 px back.
            out[0] = distanceToView(layoutManager, targetView, getOrientationHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        //竖直方向
        out[1] = 0;
        return out;
    }

    /**
     * 返回目标View的起始坐标
     *
     * @param layoutManager LayoutManager
     * @param targetView    目标View
     * @param helper        OrientationHelper
     */
    private int distanceToView(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        // Measured from 0 rather than from getStartAfterPadding, so left padding is not
        // subtracted.
        return helper.getDecoratedStart(targetView);
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        //清算到最靠近中心的view
        return findCenterView(layoutManager, getOrientationHelper(layoutManager));
    }

    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        // An empty layout returns null, and the base SnapHelper treats null as nothing to snap to.
        if (childCount == 0) {
            return null;
        }
        View closestView = null;
        //设置初始值最大值
        int absClosest = Integer.MAX_VALUE;
        //RecyclerView的中心店 位置 中心坐标
        int center;
        // If helper.getStartAfterPadding() is 0 and helper.getTotalSpace() is 1080, the centre is
        // 540. The other branch also gives 540 when helper.getEnd() is 1080.
        if (layoutManager.getClipToPadding()) {
            // If getStartAfterPadding is 0 and getTotalSpace is 1080, the centre is 540; the else
            // branch also gives 540 when getEnd is 1080.
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        //遍历所有子view， 找出最靠近中心的view
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            //获取View的最中心的坐标
            int childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2;
            //获取View的最右侧的坐标
            int childEnd = helper.getDecoratedEnd(child);
            int distance = Math.abs(childCenter - center);
            //如果一个view的中心点 和 最后的一个view的右侧距离RecyclerView的左侧距离小于组件的宽度自动滑动到底部
            if (distance < absClosest || childEnd  <= layoutManager.getWidth()) {
                absClosest = distance;
                closestView = child;
            }
        }
        return closestView;
    }



    /**
     * Built once from the first layout manager passed in and reused for later calls, even if a
     * different manager is passed.
     */
    private OrientationHelper getOrientationHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return orientationHelper;
    }



    public OnPageSelectListener getOnPageSelectListener() {
        return pageSelectListener;
    }

    /**
     * Passing null removes the listener, since findTargetSnapPosition checks for null before
     * calling it.
     */
    public void setOnPageSelectListener(OnPageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }
}

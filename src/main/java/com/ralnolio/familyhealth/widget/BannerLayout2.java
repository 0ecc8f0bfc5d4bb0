/*
 * Pages through the adapter's items one at a time in a horizontal RecyclerView with a
 * PagerSnapHelper, with a row of dots laid over the bottom edge. Auto-play works through one
 * runnable, nextPage, which re-posts itself through schedule(). The playingPosted flag keeps at
 * most one copy of it queued. currentIndex is shared state: nextPage, the scroll-idle listener and
 * adapter changes all write it, and updateIndicator paints the dots from it. Adapter notifications
 * come in through dataObserver, which rebuilds the dots and restarts the timer.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 轮播图：横向一页一张，底部圆点指示当前页；自动轮播时每隔几秒翻到下一张，最后一张之后回到第一张。
 * 手指按住时暂停，离开窗口或不可见时停止。
 */
public class BannerLayout2 extends FrameLayout {

    /**
     * Delay in milliseconds between page turns.
     */
    private static final long INTERVAL = 3000;

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indicatorLayout;
    private RecyclerView.Adapter adapter;
    /**
     * Page that the dots highlight. It is reset to 0 by setAdapter and whenever the item count
     * drops to it or below.
     */
    private int currentIndex;
    private boolean autoPlaying;
    private boolean touching;
    /**
     * True from postDelayed until nextPage runs, or until auto-play is turned off or the view is
     * detached; schedule() refuses to post while it is set.
     */
    private boolean playingPosted;

    /**
     * Only notifications that can change the item count are handled here; each one rebuilds the
     * dots and, through schedule, starts the timer again if it had stopped for lack of items.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that the schedule() call at the end of run can post the next turn.
            playingPosted = false;
            int count = getCount();
            // While a finger is down or the banner is hidden, the page stays put but the loop is
            // still re-armed below, so playback resumes on its own within one INTERVAL.
            if (canPlay() && count > 1) {
                // Wraps around: with 4 items, index 3 becomes (3 + 1) % 4 = 0, and the list
                // scrolls back to the first page.
                currentIndex = (currentIndex + 1) % count;
                recyclerView.smoothScrollToPosition(currentIndex);
                updateIndicator();
            }
            schedule();
        }
    };

    public BannerLayout2(Context context) {
        this(context, null);
    }

    public BannerLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Once a snap has settled, the index is synced to the page actually shown, so a
                // manual swipe moves the dots and the next automatic turn continues from there.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (first == RecyclerView.NO_POSITION) {
                        // Fallback for when no item is fully visible: the first partly visible
                        // item is used instead.
                        first = layoutManager.findFirstVisibleItemPosition();
                    }
                    if (first != RecyclerView.NO_POSITION) {
                        currentIndex = first;
                        updateIndicator();
                    }
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        // Dots are centred horizontally and sit 8dp above the bottom edge, on top of the list
        // because they are added after it.
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorLayout, indicatorParams);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Detach from the old adapter so that its later changes no longer rebuild these dots.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        // Reset before buildIndicator so that the first dot starts highlighted.
        currentIndex = 0;
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        buildIndicator();
        // With a null adapter the count is 0, so nothing is posted.
        schedule();
    }

    public void setAutoPlaying(boolean autoPlaying) {
        this.autoPlaying = autoPlaying;
        if (autoPlaying) {
            schedule();
        } else {
            // The flag is cleared together with the removed callback; otherwise a later
            // setAutoPlaying(true) could never post again.
            removeCallbacks(nextPage);
            playingPosted = false;
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private boolean canPlay() {
        // Decides only whether a scheduled turn actually advances; whether the loop keeps running
        // is decided by schedule().
        return autoPlaying && !touching && getWindowVisibility() == VISIBLE && isShown();
    }

    private void schedule() {
        // Posting waits for attachment; onAttachedToWindow calls schedule again, so a banner set
        // up before it is attached starts playing once it is attached.
        if (autoPlaying && !playingPosted && getCount() > 1 && isAttachedToWindow()) {
            playingPosted = true;
            postDelayed(nextPage, INTERVAL);
        }
    }

    private void onDataChanged() {
        // Example: the index is 4 and the list shrinks to 3 items, so playback restarts from 0.
        if (currentIndex >= getCount()) {
            currentIndex = 0;
        }
        buildIndicator();
        schedule();
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        int count = getCount();
        // 只有一张时不显示圆点
        if (count <= 1) {
            return;
        }
        // Dots are plain Views, 6dp square with 3dp on each side; their round look comes only from
        // the backgrounds set in updateIndicator.
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
        // New dots have no background until this runs.
        updateIndicator();
    }

    private void updateIndicator() {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white and the others are white at half alpha (0x80).
            drawable.setColor(i == currentIndex ? 0xFFFFFFFF : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackground(drawable);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The parent's dispatchTouchEvent sees every event before the RecyclerView does, so the
        // flag is set even while the list handles the drag; nextPage then holds the page.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop the timer and clear the flag so that re-attaching can schedule it again.
        removeCallbacks(nextPage);
        playingPosted = false;
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5 = 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

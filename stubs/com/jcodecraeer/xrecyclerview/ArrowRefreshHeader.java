// Stand-in for the XRecyclerView library: the pull-to-refresh header row (arrow, spinner, status
// text and the time of the last refresh).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrowRefreshHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;

    private final ImageView arrowView;
    private final ProgressBar progressBar;
    private final TextView statusView;
    private final TextView timeView;
    private final int refreshingHeight;
    private boolean refreshTimeVisible;
    private Date lastRefreshTime;
    private int state = STATE_NORMAL;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        refreshingHeight = dp(60);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        arrowView = new ImageView(context);
        row.addView(arrowView, new LayoutParams(dp(20), dp(20)));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        row.addView(progressBar, new LayoutParams(dp(20), dp(20)));
        statusView = new TextView(context);
        statusView.setTextColor(Color.GRAY);
        statusView.setPadding(dp(8), 0, 0, 0);
        row.addView(statusView);
        addView(row);

        timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setVisibility(GONE);
        addView(timeView);
        setState(STATE_NORMAL);
    }

    public void setRefreshTimeVisible(boolean show) {
        refreshTimeVisible = show;
        updateTime();
    }

    void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_REFRESHING:
                arrowView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                statusView.setText("正在刷新...");
                setVisibleHeight(refreshingHeight);
                break;
            case STATE_RELEASE_TO_REFRESH:
                arrowView.setVisibility(VISIBLE);
                arrowView.setRotation(180);
                progressBar.setVisibility(GONE);
                statusView.setText("释放立即刷新");
                break;
            default:
                arrowView.setVisibility(VISIBLE);
                arrowView.setRotation(0);
                progressBar.setVisibility(GONE);
                statusView.setText("下拉刷新");
                break;
        }
    }

    /** Follows the finger while the list is pulled down from its top. */
    void onMove(float delta) {
        if (state == STATE_REFRESHING) {
            return;
        }
        setVisibleHeight(Math.max(0, getVisibleHeight() + (int) delta));
        setState(getVisibleHeight() > refreshingHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
    }

    /** Called when the finger is lifted; true when the pull was far enough to start a refresh. */
    boolean releaseAction() {
        boolean refresh = state == STATE_RELEASE_TO_REFRESH;
        if (refresh) {
            setState(STATE_REFRESHING);
        } else if (state != STATE_REFRESHING) {
            setVisibleHeight(0);
            setState(STATE_NORMAL);
        }
        return refresh;
    }

    /**
     * The header goes straight back to normal here, whereas the library first shows a refresh-done
     * state and hides the header after a short delay.
     */
    void refreshComplete() {
        lastRefreshTime = new Date();
        updateTime();
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }

    private void updateTime() {
        if (refreshTimeVisible && lastRefreshTime != null) {
            timeView.setText("上次更新时间：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(lastRefreshTime));
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(GONE);
        }
    }

    private int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    /**
     * Heights are set at once, whereas the library animates the header back to zero or to the
     * refreshing height when the finger is lifted or a refresh completes.
     */
    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        setLayoutParams(lp);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

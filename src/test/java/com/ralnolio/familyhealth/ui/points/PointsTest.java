/*
 * Tests the 壹豆 points features against the stub server: the tip a web page shows when its script
 * posts a task event, the points page at different days after sign-up, the points history and the
 * device task. Each test logs in with its own phone number and back-dates the user's createdTime
 * to place it on a chosen day since sign-up. Task events are posted through the web page's bridge,
 * and the user's integral on the server is read directly to check what each event credited.
 */
package com.ralnolio.familyhealth.ui.points;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.devices.DeviceListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends AppTestBase {
    /**
     * One day in milliseconds; the long suffix makes any product with a day count long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private StubServer.User loginAs(String phone, int daysSinceSignUp) {
        StubServer.User user = loginAs(phone);
        // Back-dates the sign-up time; for example, 5 days gives now minus 432,000,000 ms.
        user.createdTime = System.currentTimeMillis() - daysSinceSignUp * DAY;
        return user;
    }

    private static MyPointsActivity openPoints() throws InterruptedException {
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        // pointsBean is set when the points data arrives, so waiting on it means the task views
        // are filled.
        waitFor(() -> points.pointsBean != null);
        return points;
    }

    /** A task event from a web page, as the page's script posts it through the bridge. */
    private static void postTaskEvent(BaseWebViewActivity page, int eventId) throws InterruptedException {
        // Wraps the event id in the same code "000" envelope the bridge parses, for example
        // eventId 4.
        onBridgeThread(() -> bridge(page).postTaskEvent("{\"code\":\"000\",\"data\":{\"eventId\":" + eventId + "}}"));
    }

    @Test
    public void aTaskEventShowsItsTipOnceAndTheTipOpensThePointsPage() throws Exception {
        StubServer.User user = loginAs("13700000101", 0);
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class,
                BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/h5/news", "资讯")).setup().get();
        TextView num = page.findViewById(R.id.v_points_num);
        View tip = (View) num.getParent();
        // Event 4 credits 50 and shows a tip with the task name; the tip hides again after 3
        // seconds of clock.
        postTaskEvent(page, 4);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("+50壹豆，", num.getText().toString());
        assertEquals("绑定健康设备", ((TextView) page.findViewById(R.id.v_points_text)).getText().toString());
        advance(3000);
        assertEquals(View.GONE, tip.getVisibility());

        // Posting the same event again credits nothing and shows no tip; the real sleep gives the
        // request time to return before the clock moves.
        postTaskEvent(page, 4);
        Thread.sleep(300);
        advance(100);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(50, user.integral);

        // The tip's go button opens the points page.
        page.findViewById(R.id.v_points_go).performClick();
        assertEquals(MyPointsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewUserSeesTheDayTabsAndTheHistoryAndRulesEntries() throws Exception {
        loginAs("13700000102", 1);
        MyPointsActivity points = openPoints();
        // One day after sign-up, two new-user tasks show, the normal list is hidden and the
        // day-two tab is visible.
        assertEquals(2, ((ViewGroup) points.findViewById(R.id.v_new_tasks)).getChildCount());
        assertEquals(View.GONE, points.findViewById(R.id.v_normal_tasks).getVisibility());
        assertEquals(View.VISIBLE, points.findViewById(R.id.v_daytwo_tab).getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.v_kefu).getVisibility());

        points.findViewById(R.id.tvRightContent).performClick();
        assertEquals(MyPointsChecklistActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
        android.os.SystemClock.sleep(1000);
        points.findViewById(R.id.v_rule).performClick();
        assertEquals(MyPointsRuleActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterThreeDaysTheNormalTasksShowAndTheirButtonsActByClientJump() throws Exception {
        loginAs("13700000103", 5);
        MyPointsActivity points = openPoints();
        ViewGroup normal = points.findViewById(R.id.v_normal_tasks);
        assertEquals(View.GONE, points.findViewById(R.id.v_new_tasks).getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.v_dayone).getVisibility());
        // Five days after sign-up, the new-user block is gone and five normal tasks show.
        assertEquals(5, normal.getChildCount());

        // The first task's button jumps to NewMainActivity, which opens with the recommend tab
        // checked.
        normal.getChildAt(0).findViewById(R.id.v_goto).performClick();
        Intent started = shadowOf(points).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), started.getComponent().getClassName());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, started).setup().get();
        assertEquals(R.id.rbRecommend, ((android.widget.RadioGroup) main.findViewById(R.id.rgMainTabs)).getCheckedRadioButtonId());

        android.os.SystemClock.sleep(1000);
        MyPointsActivity again = openPoints();
        // Reopening the page still lists five tasks.
        assertTrue(again.pointsBean.taskVoList.size() == 5);
    }

    @Test
    public void allThreeNewUserDaysDoneShowTheRewardThenTheHistoryPagesThroughEveryLine() throws Exception {
        StubServer.User user = loginAs("13700000104", 0);
        // Before any event the history is empty and shows its retry view.
        MyPointsChecklistActivity empty = Robolectric.buildActivity(MyPointsChecklistActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.error_replay).getVisibility() == View.VISIBLE);

        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class,
                BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/h5/news", "资讯")).setup().get();
        int[] daysSinceSignUp = {0, 1, 2, 5};
        int[][] events = {{4, 1}, {2, 2, 2, 3}, {5, 6}, {1, 1, 1, 2, 2, 2, 3, 6, 5}};
        // Running totals after each step's events: 70 on day 0, 120 on day 1, 180 on day 2, and
        // 212 after the day 5 events.
        int[] totals = {70, 120, 180, 212};
        for (int step = 0; step < 4; step++) {
            user.createdTime = System.currentTimeMillis() - daysSinceSignUp[step] * DAY;
            for (int eventId : events[step]) {
                postTaskEvent(page, eventId);
                Thread.sleep(50);
            }
            // The total is copied into a local so the lambda can read it.
            int total = totals[step];
            waitFor(() -> user.integral == total);
            // After day 2 all three new-user days are done: the page sums 180, shows the success
            // block, hides the new-user tasks, and its service link opens a chat.
            if (step == 2) {
                MyPointsActivity points = openPoints();
                assertEquals("180", ((TextView) points.findViewById(R.id.v_sum)).getText().toString());
                assertEquals(View.VISIBLE, points.findViewById(R.id.v_success_tasks).getVisibility());
                assertEquals(View.GONE, points.findViewById(R.id.v_new_tasks).getVisibility());
                points.findViewById(R.id.v_kefu).performClick();
                assertEquals(com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity.class.getName(),
                        shadowOf(points).getNextStartedActivity().getComponent().getClassName());
            }
        }

        MyPointsChecklistActivity history = Robolectric.buildActivity(MyPointsChecklistActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = history.findViewById(R.id.v_recyclerview);
        // the history opens at its newest line, with only its first page asked for
        waitFor(() -> list.getChildCount() > 1 && list.getChildAdapterPosition(list.getChildAt(0)) == 0);
        assertEquals("商城兑换", ((TextView) list.getChildAt(0).findViewById(R.id.v_title)).getText().toString());
        // Only the first page, 10 lines, is loaded; scrolling to position 10 asks for the next
        // page, after which checklist holds 11 lines.
        assertEquals(10, history.checklist.size());
        list.scrollToPosition(10);
        waitFor(() -> history.checklist.size() == 11);
    }

    @Test
    public void theDeviceTaskOpensTheDeviceListAndClosesThePointsPage() throws Exception {
        loginAs("13700000105", 0);
        MyPointsActivity points = openPoints();
        ((ViewGroup) points.findViewById(R.id.v_new_tasks)).getChildAt(0).findViewById(R.id.v_goto).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(points).getNextStartedActivity().getComponent().getClassName());
        assertTrue(points.isFinishing());
    }
}

/*
 * Checks the notice list against family-circle requests arranged through the server: users log in,
 * circles are created, and invites or applications are sent with call. The list is then opened as
 * the user who must answer, the way the message tab opens it, and is read only after its first
 * page has loaded. Answer buttons on a row change the row's status text, which status() reads.
 * Server calls confirm the effect on the circle and on the notices sent back.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralnolio.familyhealth.FamilyTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.server.NoticeRoutes;
import com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationListActivityTest extends FamilyTestBase {

    /** Opened as the message tab's system-notice row opens it. */
    private static NotificationListActivity openList() throws Exception {
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class)).setup().get();
        // Waits until at least one notice has loaded, so callers can read row 0 at once.
        waitFor(() -> !list.items.isEmpty());
        return list;
    }

    /**
     * Returns the first row's status text, or an empty string while that label is hidden, so the
     * waits below keep polling until a status appears.
     */
    private static String status(NotificationListActivity list) {
        View row = row(list.recyclerView, 0);
        return row.findViewById(R.id.tvMsgStatus).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.tvMsgStatus)).getText().toString() : "";
    }

    @Test
    public void acceptingAnInvitationJoinsTheCircleAndTellsTheOwner() throws Exception {
        String owner = login("13900000001", "小王");
        String familyId = createCircle(owner, "王家");
        // The member logs in last, so the list opened below is the member's.
        String member = login("13900000002", "小李");
        call(owner, "/family/invite", "phone", "13900000002", "familyId", familyId);
        NotificationListActivity list = openList();
        View row = row(list.recyclerView, 0);
        assertEquals("小王邀请你加入家庭圈“王家”", ((TextView) row.findViewById(R.id.tvNotifyContent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llNotifyBtn).getVisibility());
        row.findViewById(R.id.btnAgreen).performClick();
        waitFor(() -> "已同意".equals(status(list)));
        // Once the invitation is answered, the row is rebound without its buttons.
        assertEquals(View.GONE, row(list.recyclerView, 0).findViewById(R.id.llNotifyBtn).getVisibility());
        assertEquals(1, call(member, "/family/list").get("total").getAsInt());
        // After the member accepts, the owner's newest notice carries code 1175.
        assertEquals(1175, call(owner, "/notice/list").getAsJsonArray("dataList").get(0).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void rejectingAnApplicationLeavesTheCircleAsItWas() throws Exception {
        String owner = login("13900000003", "小王");
        String familyId = createCircle(owner, "王家");
        call(login("13900000004", "小李"), "/family/apply", "familyId", familyId);
        // Logging back in as the owner makes the owner the one who answers the application.
        login("13900000003", "小王");
        NotificationListActivity list = openList();
        row(list.recyclerView, 0).findViewById(R.id.btnRefuse).performClick();
        waitFor(() -> "已拒绝".equals(status(list)));
        // After the refusal, only the owner remains in the circle.
        assertEquals(1, call(owner, "/family/info", "familyId", familyId).getAsJsonArray("familyUserList").size());
    }

    @Test
    public void anInvitationToADismissedCircleShowsAsExpired() throws Exception {
        String owner = login("13900000005", "小王");
        String familyId = createCircle(owner, "王家");
        login("13900000006", "小李");
        call(owner, "/family/invite", "phone", "13900000006", "familyId", familyId);
        // Dismissing the circle before the answer makes the invitation stale.
        call(owner, "/family/dismiss", "familyId", familyId);
        NotificationListActivity list = openList();
        row(list.recyclerView, 0).findViewById(R.id.btnAgreen).performClick();
        waitFor(() -> "已失效".equals(status(list)));
        assertEquals("该请求已处理或已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJoinedNoticeOpensTheFamilyCircles() throws Exception {
        String owner = login("13900000007", "小王");
        // The join leaves a notice for the owner, and that notice's row is tapped below.
        join(owner, createCircle(owner, "王家"), "13900000009", login("13900000009", "小李"), "");
        login("13900000007", "小王");
        NotificationListActivity list = openList();
        row(list.recyclerView, 0).findViewById(R.id.llNotify).performClick();
        assertEquals(MyFamilyCircleActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNextPageIsAddedAtTheEndOfTheList() throws Exception {
        login("13900000008", "小王");
        // Twelve extra notices with code 1193 make the list longer than one page of 10.
        for (int i = 0; i < 12; i++) {
            NoticeRoutes.add(server, server.userByPhone("13900000008").id, 1193, "壹豆", "第" + i + "条", null, null);
        }
        NotificationListActivity list = openList();
        assertEquals(10, list.items.size());
        // Scrolling to the end and letting 50 ms pass gives the list time to lay out before the
        // scroll callback.
        list.recyclerView.scrollToPosition(11);
        advance(50);
        // 0 is RecyclerView's idle scroll state. The wait below depends on this callback loading
        // the next page.
        list.recyclerView.onScrollStateChanged(0);
        // the twelve and the two announcements every user has
        waitFor(() -> list.items.size() == 14);
        // Notices are listed newest first, so the first page held 第11条 down to 第2条. 第0条 at
        // position 11 shows the second page was appended after them rather than placed at the top.
        assertEquals("第0条", list.items.get(11).getContent());
    }
}

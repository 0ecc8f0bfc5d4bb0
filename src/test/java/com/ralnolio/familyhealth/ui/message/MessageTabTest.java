/*
 * Robolectric tests of the message tab. They cover the notice category rows, their unread badges
 * and taps, the recent-contact list taken from the server, and a consult's chat history surviving
 * the tab's first opening. Each main screen opened goes into opened, and the @After hook closes
 * them all after settle, so no late answer reaches a destroyed screen in a later test. history,
 * shows and openMessageTab are also used by ChatTest and HomeTabTest.
 */
package com.ralnolio.familyhealth.ui.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageCenter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.server.NoticeRoutes;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.home.SchemeListActivity;
import com.ralnolio.familyhealth.ui.message.fragment.MessageFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTabTest extends AppTestBase {

    /** The main screen on the message tab; destroyed after the test, so it leaves no tab listener behind. */
    public static NewMainActivity openMessageTab(List<ActivityController<?>> opened) {
        // The "index" extra of 2 makes the main screen open on the message tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 2);
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        opened.add(main);
        return main.get();
    }

    /**
     * Closes the main screens once the requests they sent have answered (the home tab loads twice
     * behind the message tab), so no answer reaches a closed screen in a later test.
     */
    public static void close(List<ActivityController<?>> opened) throws InterruptedException {
        settle();
        for (ActivityController<?> screen : opened) {
            // Each screen is taken through pause, stop and destroy in lifecycle order.
            screen.pause().stop().destroy();
        }
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() throws InterruptedException {
        close(opened);
    }

    @Test
    public void messageTabShowsNoticeCategoriesAndTheServersChatList() throws Exception {
        StubServer.User user = server.findOrCreateUser("13700000010");
        // Seeds one notice of type 1193, one of type 999 and 150 of type 1170 for this user.
        NoticeRoutes.add(server, user.id, 1193, "", "签到获得 5 壹豆", null, null);
        NoticeRoutes.add(server, user.id, 999, "", "春季健康讲座", null, null);
        for (int i = 0; i < 150; i++) {
            NoticeRoutes.add(server, user.id, 1170, "", "申请加入家庭圈", null, null);
        }
        // 未登录时没有会话列表，下拉刷新也不出错
        NewMainActivity main = openMessageTab(opened);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("message");
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefreshLayout);
        // Refreshing is started by hand on a logged-out tab. The test only needs the call to
        // return without error.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();

        prefs().putString("token", server.newToken(user));
        // A second main screen is opened after the token is set, so this one loads as a logged-in
        // user.
        main = openMessageTab(opened);
        tab = main.getSupportFragmentManager().findFragmentByTag("message");
        RecyclerView notices = tab.getView().findViewById(R.id.rvNotification);
        waitFor(() -> notices.getAdapter().getItemCount() == 2 && notices.getChildCount() == 2);
        View system = notices.getChildAt(0);
        assertEquals("系统通知", text(system, R.id.tvMsgTitle));
        assertEquals("春季健康讲座", text(system, R.id.tvSystemContent));
        assertEquals("4", text(system, R.id.tvRedOval));
        // The second row's count is above 99, so its badge is capped and reads " 99+".
        assertEquals(" 99+", text(notices.getChildAt(1), R.id.tvRedOval));

        // With notifyNumber set to 3 beforehand, opening the system notices must reset it to 0.
        prefs().put("notifyNumber", 3);
        system.performClick();
        assertEquals("com.ralnolio.familyhealth.ui.mine.NotificationListActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs().getInt("notifyNumber"));

        // 会话列表：服务端列出的客服账号，按服务端的顺序
        MessageFragment messages = (MessageFragment) tab.getChildFragmentManager().getFragments().get(0);
        RecyclerView chats = findRecycler(messages.recentContacts.getView());
        // Three service accounts are listed. The first one opens a chat with the first service
        // account.
        waitFor(() -> chats.getChildCount() == 3);
        chats.getChildAt(0).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MyP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("fh_service_001", chat.getStringExtra("account"));
    }

    @Test
    public void aSchemeConsultsChatAndItsHistorySurviveTheFirstOpeningOfTheMessageTab() throws Exception {
        logInOnTheLoginScreen("13700000012");
        // 首页“睡眠改善”入口的方案列表，咨询失眠调理方案
        Intent entrance = new Intent(RuntimeEnvironment.getApplication(), SchemeListActivity.class).putExtra("id", 2).putExtra("NAME", "睡眠改善");
        SchemeListActivity schemes = Robolectric.buildActivity(SchemeListActivity.class, entrance).setup().get();
        // One scheme, while its row is at adapter position 1, so the test waits for that holder
        // before tapping its consult button.
        waitFor(() -> schemes.items.size() == 1 && schemes.recyclerView.findViewHolderForAdapterPosition(1) != null);
        schemes.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvConsult).performClick();
        assertEquals("fh_service_002", shadowOf(schemes).getNextStartedActivity().getStringExtra("account"));

        NewMainActivity main = openMessageTab(opened);
        MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("message")
                .getChildFragmentManager().getFragments().get(0);
        // the server's list: its three service accounts, then the consultant
        RecyclerView chats = findRecycler(messages.recentContacts.getView());
        // After the consult, the list has the three service accounts plus the consultant, four in
        // all.
        waitFor(() -> chats.getAdapter().getItemCount() == 4);
        List<String> history = history("fh_service_002");
        assertTrue(history.toString(), history.get(0).contains("失眠调理方案"));
    }

    /** The texts of the logged-in IM account's chat with the account, oldest first. */
    public static List<String> history(String account) {
        List<String> history = new ArrayList<>();
        MessageCenter.getInstance().queryMessageList(account, SessionTypeEnum.P2P).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            public void onResult(int code, List<IMMessage> messages, Throwable e) {
                for (IMMessage message : messages) {
                    history.add(message.getContent());
                }
            }
        });
        return history;
    }

    /** 页面上有显示 text 的 TextView */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth first in child order and returns the first RecyclerView found, or null when
     * there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Runs the push SDK's intents through GetuiIntentService under Robolectric and checks what the
 * user gets: notifications, where tapping them leads, message-tab counts, and the client id
 * upload. push hands a payload to the SDK, and handle then runs the matching started-service
 * intent on the test thread. tapLatest fires the newest notification's PendingIntent and reads the
 * activity it started. Tests log in by writing a token straight into prefs, or leave it out for
 * logged-out cases.
 */
package com.ralnolio.familyhealth.sevice;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.server.NoticeRoutes;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.message.MessageTabTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Runs the push SDK's intent of the given action (sent at start or by a push) through the app's service. */
    private void handle(String action) {
        // Started-service intents of other actions, such as the one sent at start, are discarded
        // until the requested action appears.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        // create().handleIntent() runs the service's work synchronously, so notifications exist
        // once this returns.
        Robolectric.buildIntentService(GetuiIntentService.class, intent).create().handleIntent();
    }

    private void push(String payload) {
        GTIntentService.deliverPayload(app, payload);
        handle(GTIntentService.ACTION_TRANSMIT);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the latest notification and returns the screen it opens. */
    private Intent tapLatest() throws Exception {
        List<Notification> all = notifications();
        // Sending the PendingIntent and advancing the looper by 0 ms runs the posted start, so the
        // activity can be read from the shadow.
        all.get(all.size() - 1).contentIntent.send();
        advance(0);
        return shadowOf(app).getNextStartedActivity();
    }

    private void login() {
        // Only the token is saved; no login screen or userId is involved.
        prefs().putString("token", server.newToken(server.findOrCreateUser("13700000030")));
    }

    @Test
    public void aWebPushShowsANotificationWhoseTapOpensThePage() throws Exception {
        login();
        // Code 999 with an attach.url is a web push: its title becomes the notification title, and
        // a tap opens that URL in BaseWebViewActivity.
        push("{\"code\":999,\"title\":\"健康讲座\",\"content\":\"本周六开讲\",\"attach\":{\"url\":\"http://127.0.0.1/h5/talk\"}}");
        assertEquals("健康讲座", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent page = tapLatest();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/talk", page.getStringExtra("url"));
        assertEquals("健康讲座", page.getStringExtra("channelName"));
    }

    @Test
    public void noticeCodesOnlyRefreshTheMessageTabsCountsAndOtherCodesOpenTheMainScreen() throws Exception {
        login();
        List<ActivityController<?>> opened = new ArrayList<>();
        NewMainActivity main = MessageTabTest.openMessageTab(opened);
        RecyclerView notices = main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(R.id.rvNotification);
        // The message tab shows two notice rows before the push arrives.
        waitFor(() -> notices.getChildCount() == 2);
        // Adds a server notice for this user. The code-1001 push that follows only makes the app
        // refetch counts, so the first row's badge reaches 3 and no system notification is posted.
        NoticeRoutes.add(server, server.userByPhone("13700000030").id, 1193, "", "签到获得 5 壹豆", null, null);
        push("{\"code\":1001,\"title\":\"系统消息\",\"content\":\"有新的系统消息\"}");
        waitFor(() -> "3".contentEquals(((TextView) notices.getChildAt(0).findViewById(R.id.tvRedOval)).getText()));
        assertTrue(notifications().isEmpty());

        // Code 1170 with an empty title does post a notification. Its title falls back to the app
        // name, and a tap opens the main screen.
        push("{\"code\":1170,\"title\":\"\",\"content\":\"小明申请加入家庭圈\"}");
        assertEquals(app.getString(R.string.app_name), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NewMainActivity.class.getName(), tapLatest().getComponent().getClassName());
        MessageTabTest.close(opened);
    }

    @Test
    public void aLoggedOutTapOpensLogin() throws Exception {
        // Without a token, tapping the same web push leads to login instead of the page.
        push("{\"code\":999,\"title\":\"健康讲座\",\"content\":\"本周六开讲\",\"attach\":{\"url\":\"http://127.0.0.1/h5/talk\"}}");
        assertEquals(LoginActivity.class.getName(), tapLatest().getComponent().getClassName());
    }

    @Test
    public void theClientIdIsSavedAndUploadedWhenLoggedIn() throws Exception {
        login();
        // The client-id intent saves the SDK's id under "clientid" and, while logged in, uploads
        // it. The test waits because the upload is asynchronous.
        handle(GTIntentService.ACTION_CLIENT_ID);
        String clientId = com.igexin.sdk.PushManager.getInstance().getClientid(app);
        assertEquals(clientId, prefs().getString("clientid"));
        StubServer.User user = server.userByPhone("13700000030");
        waitFor(() -> clientId.equals(user.device.get("clientId")));
    }

    @Test
    public void aClientIdSavedWhileLoggedOutIsUploadedAtLogin() throws Exception {
        // While logged out, the id is only saved; logging in on the login screen later uploads it.
        handle(GTIntentService.ACTION_CLIENT_ID);
        String clientId = prefs().getString("clientid");
        assertTrue(!clientId.isEmpty());
        logInOnTheLoginScreen("13700000032");
        StubServer.User user = server.userByPhone("13700000032");
        waitFor(() -> clientId.equals(user.device.get("clientId")));
    }
}

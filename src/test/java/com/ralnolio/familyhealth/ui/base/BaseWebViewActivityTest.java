/*
 * Drives the shared web page screen. It covers how the screen adds the login token to URLs, how it
 * handles tel links and the offline view, and each call the page's JavaScript bridge can make.
 * Tests open the screen through buildIntent and read the shadow WebView for loaded URLs and reload
 * counts. Bridge calls run through onBridgeThread, because a WebView calls its JavaScript
 * interface off the main thread. Their effects are read as started intents, dialogs, EventBus
 * events or view changes. login fakes a session by storing a fresh stub-server token in
 * preferences, without going through the login screen.
 */
package com.ralnolio.familyhealth.ui.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.ConfirmOrderInfo;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.mode.event.ReceiveAddrEvent;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.order.ConfirmOrderActivity;
import com.ralnolio.familyhealth.ui.shop.ShoppingCartActivity;
import com.ralnolio.familyhealth.utils.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseWebViewActivityTest extends AppTestBase {
    private static final String PAGE = "http://h5.example/page";

    /**
     * Stores a token for a stub user so the screen sees a logged-in session, and returns it for
     * comparisons.
     */
    private String login() {
        String token = server.newToken(server.findOrCreateUser("13700000031"));
        prefs().putString("token", token);
        return token;
    }

    private static BaseWebViewActivity open(String url) {
        Intent intent = BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), url, "健康");
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(BaseWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view));
    }

    /**
     * Each call consumes one started intent, so calls must follow the order in which the page
     * started screens.
     */
    private static Intent next(BaseWebViewActivity page) {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void theTokenIsAppendedOnlyWhenLoggedInAndNotTwice() {
        // Logged out, appendToken returns the URL unchanged.
        assertEquals(PAGE, BaseWebViewActivity.appendToken(PAGE));
        BaseWebViewActivity page = open(PAGE);
        assertEquals(PAGE, web(page).getLastLoadedUrl());

        // After a LoginEvent with isLogin true, the open page must reload with ?token=T. A URL
        // with a query gains &token=T, so page?a=1 becomes page?a=1&token=T. A URL already
        // carrying token is left as is. A newly opened page gets the token at once.
        String token = login();
        LoginEvent loggedIn = new LoginEvent();
        loggedIn.isLogin = true;
        EventBus.getDefault().post(loggedIn);
        assertEquals(PAGE + "?token=" + token, web(page).getLastLoadedUrl());
        assertEquals(PAGE + "?a=1&token=" + token, BaseWebViewActivity.appendToken(PAGE + "?a=1"));
        assertEquals(PAGE + "?token=mine", BaseWebViewActivity.appendToken(PAGE + "?token=mine"));
        assertEquals(PAGE + "?token=" + token, web(open(PAGE)).getLastLoadedUrl());
    }

    @Test
    public void telLinksDialAndTheNoNetworkViewReloads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen start offline, which is why the error view is
        // visible further down.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BaseWebViewActivity page = open(PAGE);
        WebView webView = page.findViewById(R.id.web_view);
        // The client must claim tel: links and turn them into a dial intent rather than load them.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = next(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        View error = page.findViewById(R.id.error_replay);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Tapping the error view must reload exactly once and hide itself.
        error.performClick();
        assertEquals(1, web(page).getReloadInvocations());
        assertEquals(View.GONE, error.getVisibility());
    }

    /**
     * Holds the last ReceiveAddrEvent posted while it is registered.
     */
    public static class AddressCatcher {
        ReceiveAddrEvent event;

        @Subscribe
        public void onAddress(ReceiveAddrEvent event) {
            this.event = event;
        }
    }

    @Test
    public void orderCartAndAddressCallsOpenTheirScreens() throws Exception {
        BaseWebViewActivity page = open(PAGE);
        // Order JSON with code 000, good 5 and count 2. The same string feeds both calls.
        String order = "{\"code\":\"000\",\"data\":{\"shoppingMall\":true,\"goodId\":5,\"goodNum\":2}}";
        onBridgeThread(() -> bridge(page).confirmOrder(order));
        // With no token, confirmOrder goes to login. buyService opens order confirmation anyway
        // and passes the good id and count as JSON in an extra.
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
        onBridgeThread(() -> bridge(page).buyService(order));
        Intent confirm = next(page);
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        ConfirmOrderInfo info = JsonUtil.fromJson(confirm.getStringExtra(ConfirmOrderActivity.EXTRA_CONFIRM_ORDER_INFO), ConfirmOrderInfo.class);
        assertEquals(5, info.getGoodId());
        assertEquals(2, info.getGoodNum());
        // After logging in, the same confirmOrder call must reach order confirmation.
        login();
        onBridgeThread(() -> bridge(page).confirmOrder(order));
        assertEquals(ConfirmOrderActivity.class.getName(), next(page).getComponent().getClassName());

        onBridgeThread(() -> bridge(page).shoppingCartService(""));
        assertEquals(ShoppingCartActivity.class.getName(), next(page).getComponent().getClassName());

        // The catcher is registered only around the address call. receiveAddress must post the
        // address as JSON and close the page.
        AddressCatcher catcher = new AddressCatcher();
        EventBus.getDefault().register(catcher);
        onBridgeThread(() -> bridge(page).receiveAddress("{\"data\":{\"receiver\":\"张三\",\"mobile\":\"13700000000\",\"area\":\"浙江杭州\",\"address\":\"文一路1号\"}}"));
        EventBus.getDefault().unregister(catcher);
        assertEquals("张三", JsonUtil.fromJson(catcher.event.receiverAddrInfo, com.ralnolio.familyhealth.mode.ReceiveAddrInfo.class).getReceiver());
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountContactShareAndTaskCalls() throws Exception {
        BaseWebViewActivity page = open(PAGE);
        // jumpLoginService opens login. getTokenService returns the stored token directly, so it
        // is called without the bridge thread.
        onBridgeThread(() -> bridge(page).jumpLoginService(""));
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
        String token = login();
        assertEquals(token, bridge(page).getTokenService(""));

        // Both contact calls open a chat with the account taken from the JSON: one reads it from
        // data, the other from data.imId.
        onBridgeThread(() -> bridge(page).contactService("{\"data\":\"fh_doctor_9\"}"));
        assertEquals("fh_doctor_9", next(page).getStringExtra("account"));
        onBridgeThread(() -> bridge(page).contactService150("{\"data\":{\"imId\":\"fh_doctor_8\",\"schemeTitle\":\"降压方案\"}}"));
        assertEquals("fh_doctor_8", next(page).getStringExtra("account"));

        onBridgeThread(() -> bridge(page).telPhone("{\"data\":\"10086\"}"));
        // telPhone asks first, and only the yes button leads to the dial intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("tel:10086", next(page).getDataString());

        onBridgeThread(() -> bridge(page).share("{\"data\":{\"type\":1,\"title\":\"好文\",\"brief\":\"简介\",\"shareUrl\":\"http://s.example/1\"}}"));
        // share changes views from the bridge call, so the main looper is idled before the share
        // button is checked. Tapping it must start a chooser whose wrapped intent carries the
        // share URL in its text.
        shadowOf(Looper.getMainLooper()).idle();
        View share = page.findViewById(R.id.ivShare);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = next(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("http://s.example/1"));

        // Event id 1 is expected to produce a points text after a server round trip, so the points
        // view is polled until it matches.
        onBridgeThread(() -> bridge(page).postTaskEvent("{\"data\":{\"eventId\":1}}"));
        TextView points = page.findViewById(R.id.v_points_num);
        waitFor(() -> "+20壹豆，".contentEquals(points.getText()));
    }

    @Test
    public void aPagesLogoutOnItsBridgeThreadLogsOutOfTheAppAndImAndReturnsToTheMainScreen() throws Exception {
        String token = login();
        prefs().putString("imId", "fh_user_31");
        prefs().putString("imToken", "im-token");
        // Logs the IM client in with the app's login info, so the logout below has an account to
        // clear.
        NIMClient.getService(AuthService.class).login(BaseApplication.getInstance().buildLoginInfo());
        server.userByPhone("13700000031").nickName = "小明";
        // the home tab's device card shows the user, and reloads when the LoginEvent tells of a logout
        TextView cardName = Robolectric.buildActivity(NewMainActivity.class).setup().get()
                .findViewById(R.id.vgDeviceView).findViewById(R.id.tvUserName);
        waitFor(() -> "小明".contentEquals(cardName.getText()));
        BaseWebViewActivity page = open(PAGE);
        // A logout call with code 000 must leave the token in place. Only the later call with code
        // 003 logs out.
        onBridgeThread(() -> bridge(page).logout("{\"data\":{\"code\":\"000\",\"msg\":\"\"}}"));
        advance(100);
        assertEquals(token, prefs().getString("token"));
        onBridgeThread(() -> bridge(page).logout("{\"data\":{\"code\":\"003\",\"msg\":\"登录已过期\"}}"));
        // a logged-out user's card shows the sample family member
        waitFor(() -> "".equals(prefs().getString("token")) && "爸爸".contentEquals(cardName.getText()));
        assertEquals(null, NIMClient.getCurrentAccount());
        assertEquals(NewMainActivity.class.getName(), next(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}

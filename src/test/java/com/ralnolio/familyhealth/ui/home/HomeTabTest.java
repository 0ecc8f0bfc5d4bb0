/*
 * Robolectric tests of the home tab's sections against the stub server. They check what each
 * section shows and where its taps lead. They also cover how the tab reacts to a broken session or
 * a stopped server: section by section it hides what fails, and when the whole load fails it shows
 * an error layout whose button retries. The reload tests change server data through the app's API,
 * then trigger a pull refresh or post an UpdateHomePageView event, and poll the first device slot
 * for the new value.
 */
package com.ralnolio.familyhealth.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.event.UpdateHomePageView;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.message.MessageTabTest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTabTest extends HomeTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first slot's data text. A blood reading shows as the systolic value followed by a
     * space, for example "128 ".
     */
    private static String firstSlot(View home) {
        return text(home.findViewById(R.id.vgItemDevice1), R.id.tvData);
    }

    private static int shown(View home, int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void homeTabShowsEachSectionAndABannerOpensItsPage() throws Exception {
        loginAs("13700000101");
        NewMainActivity main = openHome();
        View home = home(main);
        // The banner view's child 0 is the RecyclerView that holds the banner pages.
        RecyclerView banners = (RecyclerView) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banners.getAdapter().getItemCount());
        // five entrances on the server, four shown
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.vgEntranceView)).getChildCount());
        assertEquals("高血压管理方案", text(home.findViewById(R.id.vgSchemeView), R.id.tvTitle));
        // vFakeBg is visible here because no device is bound for this user.
        assertEquals(View.VISIBLE, shown(home, R.id.vFakeBg));
        assertEquals("高血压患者的饮食要点", text(home.findViewById(R.id.flContentRecommend), R.id.v_title));

        banners.getChildAt(0).findViewById(R.id.image).performClick();
        String url = started(main, BaseWebViewActivity.class).getStringExtra(BaseWebViewActivity.EXTRA_URL);
        // startsWith allows the launched URL to carry anything after the page path.
        assertTrue(url, url.startsWith(server.baseUrl() + "/static/home_banner1.html"));
    }

    @Test
    public void aSectionWhoseRequestFailsHidesItself() throws Exception {
        server.setTokenTtlMillis(-1);
        loginAs("13700000102");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View home = home(main);
        // Waiting for the catalogue entries, then settling, lets the failing section requests
        // answer too before visibility is checked.
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.vgEntranceView)).getChildCount() > 0);
        settle();
        // the scheme and the card need a valid session, the catalogue does not
        assertEquals(View.GONE, shown(home, R.id.vgSchemeView));
        assertEquals(View.GONE, shown(home, R.id.vgDeviceView));
        assertEquals(View.VISIBLE, shown(home, R.id.vgBanner));
    }

    @Test
    public void aFailedLoadShowsTheErrorLayoutWhoseButtonReloads() throws Exception {
        // The port is kept so the restarted server answers at the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        View home = home(main);
        // With the server down, the whole tab switches to ll_list_nodata and hides vgContent.
        waitFor(() -> shown(home, R.id.ll_list_nodata) == View.VISIBLE);
        assertEquals(View.GONE, shown(home, R.id.vgContent));
        server = new StubServer().start(port);
        home.findViewById(R.id.btnNodata).performClick();
        waitFor(() -> shown(home, R.id.vgContent) == View.VISIBLE && shown(home, R.id.ll_list_nodata) == View.GONE);
    }

    @Test
    public void pullToRefreshAndTheHomeUpdateEventReload() throws Exception {
        loginAs("13700000103");
        View home = home(openHome());
        SmartRefreshLayout refresh = home.findViewById(R.id.refreshView);
        // a refresh whose user request fails still ends, so the next pull refreshes again
        server.endSession(prefs().getString("token"));
        refresh.autoRefresh();
        settle();
        // A fresh token for the same user restores the session for the requests that follow.
        prefs().putString("token", server.newToken(me));
        call(cb -> InterfaceAPI.getInstance().bindDevice(cb, "BP-88B"));
        call(cb -> InterfaceAPI.getInstance().uploadBloodCheck(128, 82, 70, cb));
        refresh.autoRefresh();
        waitFor(() -> "128 ".equals(firstSlot(home)));
        call(cb -> InterfaceAPI.getInstance().uploadBloodCheck(135, 85, 72, cb));
        // The event alone must reload the tab. No pull is made for the second reading.
        EventBus.getDefault().post(new UpdateHomePageView());
        waitFor(() -> "135 ".equals(firstSlot(home)));
    }

    @Test
    public void anEntranceOpensItsSchemesAndConsultSendsTheSchemeToChat() throws Exception {
        loginAs("13700000104");
        // The IM login lets the consult message be sent and then read back through
        // MessageTabTest.history.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me.imId, me.imToken));
        NewMainActivity main = openHome();
        ((ViewGroup) home(main).findViewById(R.id.vgEntranceView)).getChildAt(0).performClick();
        SchemeListActivity list = Robolectric.buildActivity(SchemeListActivity.class, started(main, SchemeListActivity.class)).setup().get();
        // Waits both for two items and for the row at adapter position 1 to be laid out before it
        // is clicked.
        waitFor(() -> list.items.size() == 2 && list.recyclerView.findViewHolderForAdapterPosition(1) != null);
        View row = list.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        row.performClick();
        // Tapping the row opens its scheme page; tapping its tvConsult button instead opens the
        // service chat.
        assertTrue(started(list, BaseWebViewActivity.class).getStringExtra(BaseWebViewActivity.EXTRA_URL).contains("/scheme11.html"));

        row.findViewById(R.id.tvConsult).performClick();
        assertEquals("fh_service_001", started(list, MyP2PMessageActivity.class).getStringExtra("account"));
        assertTrue(MessageTabTest.history("fh_service_001").get(0).contains("高血压管理方案"));
        // consulted: the home tab recommends the next scheme
        EventBus.getDefault().post(new UpdateHomePageView());
        waitFor(() -> text(home(main).findViewById(R.id.vgSchemeView), R.id.tvTitle).equals("糖尿病管理方案"));
    }
}

/*
 * Robolectric tests that open the main activity on the recommend tab and drive it against the
 * inherited stub server. They cover banners, channel paging, opening articles and videos, and
 * reloading after a failed load. recommendTab builds the activity and returns the hosted
 * fragment's view. firstTitle tells whether the content list has been laid out from its first row.
 * Because loads are asynchronous, each check polls with waitFor or moves the clock with advance
 * rather than asserting straight after a tap.
 */
package com.ralnolio.familyhealth.ui.recommend;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.server.RecommendRoutes;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendAdapter;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendNodataAdapter;
import com.ralnolio.familyhealth.ui.recommend.fragment.RecommendFragment;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendTabTest extends AppTestBase {

    private View recommendTab() {
        // The index extra 1 is expected to open the activity with the fragment tagged "recommend"
        // attached; setup() runs the activity through create, start and resume, so the fragment's
        // view exists on return.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 1);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("recommend");
        // This fails with a clear assertion when the tag holds no fragment or another type,
        // instead of a NullPointerException from getView.
        assertTrue(page instanceof RecommendFragment);
        return page.getView();
    }

    /** The title of the row on top of the list, once the host has laid it out with its first row first. */
    private static String firstTitle(RecyclerView content) {
        View top = content.getChildAt(0);
        // Returns null while the list has no children, while the first child on screen is not
        // adapter position 0, or when that row has no v_title view, so waitFor callers read null
        // as "not laid out yet".
        if (top == null || content.getChildAdapterPosition(top) != 0 || top.findViewById(R.id.v_title) == null) {
            return null;
        }
        return ((TextView) top.findViewById(R.id.v_title)).getText().toString();
    }

    @Test
    public void theTabAndAChannelTapShowTheirFirstPageFromItsFirstRow() throws Exception {
        View page = recommendTab();
        RecyclerView tabs = page.findViewById(R.id.v_tab_recycler);
        RecyclerView content = page.findViewById(R.id.v_content_recycler);
        // The stub server offers four channels; until their tab list has four children, tapping
        // getChildAt(1) or getChildAt(3) below could hit nothing.
        waitFor(() -> tabs.getChildCount() == 4);
        // The banner carousel is a RecyclerView placed as the first child of the banner layout, so
        // its rows are reached through that child.
        RecyclerView banners = (RecyclerView) ((ViewGroup) page.findViewById(R.id.v_banner_layout)).getChildAt(0);
        waitFor(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).findViewById(R.id.image).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The banner opens the in-app web page with the server's base URL prefixed to the banner's
        // path.
        assertEquals(server.baseUrl() + "/h5/activity/hypertension", web.getStringExtra(BaseWebViewActivity.EXTRA_URL));
        // 推荐 holds 12 online items: the first page of 10 shows from its first row, and no second page is asked for
        waitFor(() -> "三分钟学会正确测量血压".equals(firstTitle(content)));
        // The clock is moved on before the count check, giving an unwanted second-page request
        // time to land; 10 items plus one footer row make 11.
        advance(100);
        assertEquals(11, content.getAdapter().getItemCount());
        // scrolling to the footer asks for the page of 2, then the empty page ends the list
        content.scrollToPosition(10);
        // After the second page, 12 items plus the footer give 13 rows.
        waitFor(() -> content.getAdapter().getItemCount() == 13);

        tabs.getChildAt(1).performClick();
        // The second channel replaces the list, and its own first row must be on top.
        waitFor(() -> "高血压患者的饮食要点".equals(firstTitle(content)));
        tabs.getChildAt(3).performClick();
        // The fourth channel has nothing to show, so the list's adapter is swapped for the no-data
        // adapter.
        waitFor(() -> content.getAdapter() instanceof RecommendNodataAdapter);
    }

    @Test
    public void anArticleTapRecordsTheClickAndOpensItsPageWithTheToken() throws Exception {
        String token = server.newToken(server.findOrCreateUser("13700000011"));
        // The token must be in the preferences before the tab is built, because the article URL is
        // expected to carry it.
        prefs().putString("token", token);
        RecyclerView content = recommendTab().findViewById(R.id.v_content_recycler);
        waitFor(() -> firstTitle(content) != null);
        // 101 is a video, 102 an article
        content.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/h5/recommend/102?token=" + token, web.getStringExtra(BaseWebViewActivity.EXTRA_URL));
        // The click count is recorded by an asynchronous request, so it is polled rather than
        // asserted at once.
        waitFor(() -> RecommendRoutes.clicks(server, 102) == 1);
    }

    @Test
    public void aVideoPlaysInItsRowAndTheRowOpensItsDetails() throws Exception {
        RecyclerView content = recommendTab().findViewById(R.id.v_content_recycler);
        waitFor(() -> firstTitle(content) != null);
        View row = content.findViewHolderForAdapterPosition(0).itemView;
        // Without media info registered for this exact URL, the shadow media player cannot prepare
        // the stream. 60000 ms is the length it reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/recommend_101.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        row.findViewById(R.id.v_video_start).performClick();
        // The cover hides once playback starts in the row itself.
        waitFor(() -> row.findViewById(R.id.v_video_cover).getVisibility() == View.GONE);
        assertTrue(GSYVideoManager.instance().getPlayer().isPlaying());
        // The manager's play tag and position tie the running player to row 0 of the recommend
        // adapter, as list players use them to track their row.
        assertEquals(RecommendAdapter.TAG, GSYVideoManager.instance().getPlayTag());
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());

        // A tap on the row outside the player opens the details page for item 101.
        row.performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("infoId"));
    }

    @Test
    public void withoutTheServerTheFeedOffersAReloadThatBringsTheChannelsBack() throws Exception {
        // The server is stopped before the tab is built, so every first load fails.
        server.stop();
        View page = recommendTab();
        RecyclerView content = page.findViewById(R.id.v_content_recycler);
        // A failed load hides the app bar and puts a no-data row with a reload button in the
        // content list.
        waitFor(() -> page.findViewById(R.id.v_app_bar).getVisibility() == View.INVISIBLE && content.getChildCount() > 0);
        // Port 0 lets the system pick a free port. The base URL property is reset so that the
        // reload reaches the new server.
        server = new StubServer().start(0);
        System.setProperty(InterfaceAPI.BASE_URL_PROPERTY, server.baseUrl());
        content.getChildAt(0).findViewById(R.id.btnNodata).performClick();
        RecyclerView tabs = page.findViewById(R.id.v_tab_recycler);
        // The reload is expected to fetch the channels again, so the tab list gets its four items
        // back and the app bar reappears.
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_app_bar).getVisibility());
    }
}

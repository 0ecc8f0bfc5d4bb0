package com.ralnolio.familyhealth.ui.recommend;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
import com.ralnolio.familyhealth.widget.LoadMoreAdapterWrapper;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 1);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("recommend");
        assertTrue(page instanceof RecommendFragment);
        return page.getView();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    @Test
    public void channelsBannersAndTheFeedPageByPage() throws Exception {
        View page = recommendTab();
        RecyclerView tabs = page.findViewById(R.id.v_tab_recycler);
        RecyclerView content = page.findViewById(R.id.v_content_recycler);
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 4);
        RecyclerView banners = (RecyclerView) ((ViewGroup) page.findViewById(R.id.v_banner_layout)).getChildAt(0);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() == 2);
        layout(banners);
        banners.getChildAt(0).findViewById(R.id.image).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/activity/hypertension", web.getStringExtra(BaseWebViewActivity.EXTRA_URL));
        // 推荐 holds 12 online items: pages of 10 and 2, then an empty page ends the list
        waitFor(() -> {
            layout(content);
            return content.getAdapter() instanceof LoadMoreAdapterWrapper && content.getAdapter().getItemCount() == 13;
        });
        layout(tabs);
        tabs.getChildAt(3).performClick();
        layout(tabs);
        waitFor(() -> {
            layout(content);
            return content.getAdapter() instanceof RecommendNodataAdapter;
        });
    }

    @Test
    public void anArticleTapRecordsTheClickAndOpensItsPageWithTheToken() throws Exception {
        String token = server.newToken(server.findOrCreateUser("13700000011"));
        prefs().putString("token", token);
        RecyclerView content = recommendTab().findViewById(R.id.v_content_recycler);
        waitFor(() -> {
            layout(content);
            return content.getAdapter().getItemCount() > 2;
        });
        // 101 is a video, 102 an article
        content.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/h5/recommend/102?token=" + token, web.getStringExtra(BaseWebViewActivity.EXTRA_URL));
        waitFor(() -> RecommendRoutes.clicks(server, 102) == 1);
    }

    @Test
    public void aVideoPlaysInItsRowAndTheRowOpensItsDetails() throws Exception {
        RecyclerView content = recommendTab().findViewById(R.id.v_content_recycler);
        waitFor(() -> {
            layout(content);
            return content.getAdapter().getItemCount() > 2;
        });
        View row = content.findViewHolderForAdapterPosition(0).itemView;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/recommend_101.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        row.findViewById(R.id.v_video_start).performClick();
        waitFor(() -> row.findViewById(R.id.v_video_cover).getVisibility() == View.GONE);
        assertTrue(GSYVideoManager.instance().getPlayer().isPlaying());
        assertEquals(RecommendAdapter.TAG, GSYVideoManager.instance().getPlayTag());
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());

        row.performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("infoId"));
    }

    @Test
    public void withoutTheServerTheFeedOffersAReloadThatBringsTheChannelsBack() throws Exception {
        server.stop();
        View page = recommendTab();
        RecyclerView content = page.findViewById(R.id.v_content_recycler);
        waitFor(() -> page.findViewById(R.id.v_app_bar).getVisibility() == View.INVISIBLE);
        layout(content);
        server = new StubServer().start(0);
        System.setProperty(InterfaceAPI.BASE_URL_PROPERTY, server.baseUrl());
        content.getChildAt(0).findViewById(R.id.btnNodata).performClick();
        RecyclerView tabs = page.findViewById(R.id.v_tab_recycler);
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_app_bar).getVisibility());
    }
}

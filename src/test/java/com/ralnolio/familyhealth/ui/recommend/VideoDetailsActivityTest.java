/*
 * Robolectric tests for the video details page, each opening it for one stub item id. They cover
 * inline playback and its link to the activity lifecycle, the consultant button before and after
 * login, the points tip after ten seconds of viewing, the full-screen hand-off and the share
 * dialog. Before each test the paused AsyncTask shadow is given an executor that drops its tasks;
 * only the tip test installs a real pool. start registers media info for the URL the page will
 * play before setup runs, and open is a shortcut when the lifecycle controller is not needed.
 */
package com.ralnolio.familyhealth.ui.recommend;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.widget.videoplay.SampleCoverVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoDetailsActivityTest extends AppTestBase {

    /** Only the tip test lets the 10 s count run: a count left running would ask for the tip of a later test's user. */
    @Before
    public void holdTheViewingCount() {
        // The lambda ignores every Runnable it is handed, so any task sent to this executor is
        // dropped without running.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
        });
    }

    private ActivityController<VideoDetailsActivity> start(String infoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class).putExtra("infoId", infoId);
        // This has to happen before setup, which resumes the activity and begins loading the video
        // from this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/recommend_" + infoId + ".mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup();
    }

    private VideoDetailsActivity open(String infoId) {
        return start(infoId).get();
    }

    private static String nextStarted(VideoDetailsActivity activity) {
        // This throws a NullPointerException when no activity has been started, which fails the
        // test just as an assertion would.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void detailsPlayAndTheConsultantIsAskedOnceLoggedIn() throws Exception {
        ActivityController<VideoDetailsActivity> page = start("104");
        VideoDetailsActivity details = page.get();
        RecyclerView list = details.findViewById(R.id.v_content_recycler);
        // the header and the 3 other online videos
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        waitFor(() -> details.findViewById(R.id.v_video_cover).getVisibility() == View.GONE);
        // The page's own player view is the manager's current listener, so lifecycle calls on the
        // manager reach this view.
        assertSame(details.findViewById(R.id.v_video), GSYVideoManager.instance().listener());
        // the video pauses with the page and plays on when the page is back
        page.pause();
        assertFalse(GSYVideoManager.instance().getPlayer().isPlaying());
        page.resume();
        assertTrue(GSYVideoManager.instance().getPlayer().isPlaying());

        details.findViewById(R.id.v_lijizixun).performClick();
        // With no token stored, the first consult tap goes to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(details));
        prefs().putString("token", server.newToken(server.findOrCreateUser("13700000021")));
        // Once a token exists, the activity is expected to fill imId with the consultant account
        // from the server; the poll waits for that before the second tap.
        waitFor(() -> "fh_service_001".equals(details.imId));
        advance(1000);
        details.findViewById(R.id.v_lijizixun).performClick();
        // The chat screen receives the consultant account as its "account" extra.
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(MyP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("fh_service_001", chat.getStringExtra("account"));
        // closing the page stops its video
        page.pause().stop().destroy();
        // After destroy, the manager holds no player at all.
        assertNull(GSYVideoManager.instance().getPlayer());
    }

    @Test
    public void anUnknownItemShowsNoData() throws Exception {
        // Item 999 is one the stub server does not serve, so the page shows its no-data view.
        VideoDetailsActivity details = open("999");
        waitFor(() -> details.findViewById(R.id.v_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tenVisibleSecondsEarnThePointsTip() throws Exception {
        prefs().putString("token", server.newToken(server.findOrCreateUser("13700000022")));
        // This test alone lets AsyncTasks run on a real thread pool, so the ten-second viewing
        // count actually runs.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        VideoDetailsActivity details = open("101");
        TextView points = details.findViewById(R.id.v_points_num);
        // The count runs in real time on a pool thread, so the deadline uses the wall clock: 20 s
        // gives the 10 s count room to finish.
        long end = System.currentTimeMillis() + 20000;
        while (!"+20壹豆，".contentEquals(points.getText())) {
            assertTrue("no tip", System.currentTimeMillis() < end);
            Thread.sleep(100);
            // Idling the main looper applies results the background task posted to the UI. Without
            // it the text would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fullScreenPlaysTheSameVideoInLandscape() throws Exception {
        VideoDetailsActivity details = open("108");
        waitFor(() -> details.findViewById(R.id.v_video_cover).getVisibility() == View.GONE);
        details.findViewById(R.id.v_video_fullscreen).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The full-screen screen receives the same media URL the details page plays.
        assertEquals(server.baseUrl() + "/media/recommend_108.mp4", intent.getStringExtra("videoUrl"));
        FullScreenVideoActivity full = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup().get();
        SampleCoverVideo video = full.findViewById(R.id.fullscreen_content);
        waitFor(() -> video.findViewById(R.id.v_video_cover).getVisibility() == View.GONE);
        // The full-screen view takes over as the manager's listener, and the details page's player
        // falls back to showing its cover.
        assertSame(video, GSYVideoManager.instance().listener());
        assertEquals(View.VISIBLE, details.findViewById(R.id.v_video_cover).getVisibility());
    }

    @Test
    public void sharingWithoutWeChatOrQqSaysSo() throws Exception {
        VideoDetailsActivity details = open("112");
        waitFor(() -> details.findViewById(R.id.v_video_cover).getVisibility() == View.GONE);
        // Entries line up by index with targets: each share target tap is expected to show the
        // toast at the same index.
        String[] expected = {"未安装微信", "未安装微信", "未安装QQ"};
        int[] targets = {R.id.v_wx, R.id.v_wx_circle, R.id.v_qq};
        for (int i = 0; i < targets.length; i++) {
            details.findViewById(R.id.v_video_share).performClick();
            // The dialog fragment is added by a transaction posted to the main looper, so it is
            // idled before the lookup by tag.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("InputDialog");
            dialog.getDialog().findViewById(targets[i]).performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            // Choosing a target dismisses the dialog, and the removal also needs the looper idled
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(details.getSupportFragmentManager().findFragmentByTag("InputDialog"));
        }
        advance(1000);
        details.findViewById(R.id.v_video_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("InputDialog");
        // The cancel button closes the dialog without a toast.
        dialog.getDialog().findViewById(R.id.v_cannel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("InputDialog"));
    }
}

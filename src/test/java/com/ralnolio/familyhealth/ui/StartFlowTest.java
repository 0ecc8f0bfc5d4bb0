/*
 * Walks the launch flow from the splash screen: the agreement dialog on first start, the four-page
 * guide, the ad countdown for returning users, and token refresh. Each test builds SplashActivity
 * and lets time pass with advance. It then reads the next started screen through startedClass and
 * the stored flags through prefs. The two flags first_start and guide_page_show decide the branch.
 * With neither set, the agreement dialog appears; with both set, the splash waits on the stub
 * server's ad. Token refresh is driven by the age stored in time_refresh_token.
 */
package com.ralnolio.familyhealth.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartFlowTest extends AppTestBase {

    /**
     * setup takes the splash through create, start and resume, so it is running before a test lets
     * time pass.
     */
    private ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * Consumes the next started intent and returns its class name, or null when nothing was
     * started. Each call therefore sees a later start than the one before.
     */
    private static String startedClass(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsAgreementAndAgreeLeadsThroughGuideToMain() throws Exception {
        SplashActivity splash = launch().get();
        // The agreement dialog is expected to be showing once 1000 ms have passed.
        advance(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.yes).performClick();
        // Agreeing must store first_start, hand over to the guide and finish the splash.
        assertTrue(prefs().getBoolean("first_start"));
        assertEquals(GuideActivity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the fourth and last page, then advances so the pager can lay out its pages.
        pager.setCurrentItem(3);
        advance(100);
        // The pager also keeps neighbouring pages as children, so every child whose image carries
        // a click listener is tapped rather than relying on child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.iv_guide);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        // Tapping the last page must store guide_page_show and open the main screen.
        assertTrue(prefs().getBoolean("guide_page_show"));
        assertEquals(NewMainActivity.class.getName(), startedClass(guide));
    }

    @Test
    public void exitFinishesAndSavesNothing() {
        SplashActivity splash = launch().get();
        advance(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(splash.isFinishing());
        // Refusing the agreement must finish the splash, leave first_start unset and start
        // nothing.
        assertFalse(prefs().getBoolean("first_start"));
        assertNull(startedClass(splash));
    }

    @Test
    public void returningUserSeesTheServersAdAndTheCountdownOpensMain() throws Exception {
        prefs().putBoolean("first_start", true);
        prefs().putBoolean("guide_page_show", true);
        SplashActivity splash = launch().get();
        advance(1000);
        // The ad view appears only after the server answers, so the test polls for it. The
        // countdown must not open main after 2000 ms more, but must after a further 1000 ms.
        waitFor(() -> splash.findViewById(R.id.ivFlashing) != null);
        assertNull(startedClass(splash));
        advance(2000);
        assertNull(startedClass(splash));
        advance(1000);
        assertEquals(NewMainActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void skipOpensMainAtOnce() throws Exception {
        prefs().putBoolean("first_start", true);
        prefs().putBoolean("guide_page_show", true);
        SplashActivity splash = launch().get();
        advance(1000);
        waitFor(() -> splash.findViewById(R.id.tvSkip) != null);
        // Lets a short 400 ms pass before tapping skip, which must open main at once without
        // waiting out the countdown.
        advance(400);
        splash.findViewById(R.id.tvSkip).performClick();
        assertEquals(NewMainActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void failedAdRequestGoesStraightToMain() throws Exception {
        prefs().putBoolean("first_start", true);
        prefs().putBoolean("guide_page_show", true);
        // Stopping the stub server makes the ad request fail, and the splash must then finish and
        // open main on its own.
        server.stop();
        SplashActivity splash = launch().get();
        advance(1000);
        waitFor(splash::isFinishing);
        assertEquals(NewMainActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void staleTokenIsRefreshedFromTheServer() throws Exception {
        String phone = "13800000001";
        String oldToken = server.newToken(server.findOrCreateUser(phone));
        prefs().putString("token", oldToken);
        // Sets the last refresh 25 hours back (90,000,000 ms). The launch must then swap the token
        // for a new one the server knows and record a refresh time within the last minute.
        prefs().putLong("time_refresh_token", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        launch();
        waitFor(() -> !oldToken.equals(prefs().getString("token")));
        String newToken = prefs().getString("token");
        assertNotNull(server.userForToken(newToken));
        assertNotEquals(oldToken, newToken);
        assertTrue(System.currentTimeMillis() - prefs().getLong("time_refresh_token") < 60000);
    }
}

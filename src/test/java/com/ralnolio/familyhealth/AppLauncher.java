/*
 * A Robolectric test that walks through the app like a new user and prints each screen's visible
 * texts. It starts a StubServer and points InterfaceAPI's base URL at it, then builds the
 * manifest's launcher activity. A loop settles, prints and moves on through next for up to 12
 * screens. next accepts the latest dialog, pages through the guide pager, and builds whatever
 * activity was started. The server is stopped even if a step throws.
 */
package com.ralnolio.familyhealth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the server stand-in, then the app under Robolectric from the
 * manifest's launcher activity, and follows a new user's way to the main screen, printing what each
 * screen and dialog shows. Run with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start(0);
        // The property is set before any activity is built, so the very first requests reach this
        // server.
        System.setProperty(InterfaceAPI.BASE_URL_PROPERTY, server.baseUrl());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            // The first launcher activity resolved for the app's own package is used.
            String launcher = launchers.get(0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
            // The loop ends after 12 screens, or earlier when next finds no started activity and
            // returns null.
            for (int step = 0; step < 12 && activity != null; step++) {
                settle(2);
                print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                activity = next(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Goes on as a new user would: agrees to a dialog, taps through pages, follows started screens. */
    private Activity next(Activity activity) throws Exception {
        // Only a dialog that is still showing is printed. Clicking its yes button, when it has
        // one, is taken as agreeing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
            View agree = dialog.findViewById(R.id.yes);
            if (agree != null) {
                agree.performClick();
                settle(2);
            }
        }
        // Any activity started by the dialog's button, or by the screen itself, is picked up here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ViewPager guide = activity.findViewById(R.id.vp_guide);
        // With nothing started yet and a guide pager present, the pager jumps to its last page.
        // Every loaded page whose image has a click listener is then tapped, so a listener placed
        // on any page still fires.
        if (started == null && guide != null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            settle(1);
            for (int i = 0; i < guide.getChildCount(); i++) {
                View page = guide.getChildAt(i).findViewById(R.id.iv_guide);
                if (page.hasOnClickListeners()) {
                    page.performClick();
                }
            }
            started = shadowOf(activity).getNextStartedActivity();
        }
        if (started == null) {
            return null;
        }
        // Each started activity is built from its intent's component class and set up with the
        // intent it was started with.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        return controller.setup().get();
    }

    private static void settle(int seconds) throws InterruptedException {
        // Each round sleeps 100 ms of real time, letting background requests answer, then advances
        // the main looper 100 ms to run what they posted. settle(2) makes 20 rounds, about 2 s of
        // each.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        // Prints lines shaped like "[Screen] | text | text".
        System.out.println("[" + screen + "] " + texts.toString().trim());
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, which avoids empty " | " separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

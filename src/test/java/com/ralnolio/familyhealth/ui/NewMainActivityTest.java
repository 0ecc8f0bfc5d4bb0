/*
 * Checks how the main screen picks its tab and how the novice guide it can open reacts to taps,
 * driving both activities under Robolectric. The helpers read the checked button of the tab radio
 * group and check every tag in NewMainActivity.TAGS against the fragment manager. A tab therefore
 * counts as selected only when its radio button and its visible page agree. The guide tests rely
 * on a click guard: taps that come sooner than the one-second sleeps between them are expected to
 * be ignored.
 */
package com.ralnolio.familyhealth.ui;

import android.content.Intent;
import android.widget.RadioGroup;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.guide.NoviceGuidePageActivity;
import com.ralnolio.familyhealth.utils.PreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewMainActivityTest extends AppTestBase {

    /**
     * Returns the id of the checked button in the tab group, which RadioGroup reports as -1 when
     * no button is checked.
     */
    private static int checkedTab(NewMainActivity main) {
        return ((RadioGroup) main.findViewById(R.id.rgMainTabs)).getCheckedRadioButtonId();
    }

    /** Only the page of the given tag is shown; the other tabs' pages are hidden or not added. */
    private static void assertOnlyShown(NewMainActivity main, String tag) {
        // For each tag, the page must exist and not be hidden exactly when it is the expected tag.
        // The tag is used as the assertion message, so a failure names the tab.
        for (String other : NewMainActivity.TAGS) {
            android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag(other);
            assertEquals(other, tag.equals(other), page != null && !page.isHidden());
        }
    }

    @Test
    public void postTagEventSwitchesTabsBeforeAndAfterTheScreenOpens() {
        // The event is posted before the activity is built, so this checks that an early tag is
        // still applied once the screen starts.
        NewMainActivity.postTagEvent("message");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals(R.id.rbMessage, checkedTab(main));
        assertOnlyShown(main, "message");

        NewMainActivity.postTagEvent("recommend");
        // Idling the main looper runs any work the second event queued on the main thread before
        // the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.id.rbRecommend, checkedTab(main));
        assertOnlyShown(main, "recommend");
    }

    @Test
    public void indexExtraSelectsTheTab() {
        // Index 3 is expected to select the mine tab and show only its page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 3);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        assertEquals(R.id.rbMine, checkedTab(main));
        assertOnlyShown(main, "mine");
    }

    @Test
    public void showTipsOpensTheNoviceGuideWhoseTapsStepThroughAndSave() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("is_show_tips", true);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NoviceGuidePageActivity.class.getName(), started.getComponent().getClassName());

        NoviceGuidePageActivity guide = Robolectric.buildActivity(NoviceGuidePageActivity.class, started).setup().get();
        // Two taps a second apart must each leave the guide open. The sleeps keep each tap past
        // the click guard, so every tap counts as a step.
        for (int tap = 0; tap < 2; tap++) {
            guide.findViewById(R.id.ivGuide).performClick();
            assertTrue(!guide.isFinishing());
            android.os.SystemClock.sleep(1000);
        }
        // The third counted tap must finish the guide and store the guidance flag in preferences.
        guide.findViewById(R.id.ivGuide).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(PreUtils.getInstance().getBoolean("main_home_guidance"));
    }

    @Test
    public void aQuickSecondTapIsDroppedByTheClickGuard() {
        NoviceGuidePageActivity guide = Robolectric.buildActivity(NoviceGuidePageActivity.class).setup().get();
        // Six back-to-back taps are expected to count as at most one step, so the guide stays
        // open.
        for (int tap = 0; tap < 6; tap++) {
            guide.findViewById(R.id.ivGuide).performClick();
        }
        assertTrue(!guide.isFinishing());
        // Two more taps spaced a second apart then bring the count to three, which finishes the
        // guide.
        android.os.SystemClock.sleep(1000);
        guide.findViewById(R.id.ivGuide).performClick();
        android.os.SystemClock.sleep(1000);
        guide.findViewById(R.id.ivGuide).performClick();
        assertTrue(guide.isFinishing());
    }
}

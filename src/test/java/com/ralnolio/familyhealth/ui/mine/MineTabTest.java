/*
 * Drives the mine tab and the settings screen through Robolectric, checking what they show and
 * which screen each tap starts. Each test builds a fresh activity. Tests that need a session log
 * in first, while the logged-out test does not, so the user row's target depends on that. Screen
 * changes are read from the shadow's next started activity. Asynchronous loads are awaited with
 * waitFor rather than asserted at once.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.mine.fragment.MineFragement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTabTest extends AppTestBase {

    /**
     * Index 3 in the extra selects the mine tab. setup() takes the activity through create, start
     * and resume, so the fragment tagged "mine" is attached and has a view.
     */
    private NewMainActivity openMineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 3);
        return Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
    }

    @Test
    public void mineTabShowsTheUserAndTheServersMenus() throws Exception {
        // The returned user's nickname is set before the screen opens, so it is the name the tab
        // later loads and the test checks below.
        loginAs("13700000002").nickName = "小明";
        NewMainActivity main = openMineTab();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mine");
        assertTrue(mine instanceof MineFragement);
        RecyclerView grid = mine.getView().findViewById(R.id.rvMineGrid);
        RecyclerView menu = mine.getView().findViewById(R.id.rvMineMenu);
        // Both lists fill only after a load, so the test polls until each adapter has at least one
        // item instead of asserting right after setup.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && menu.getAdapter().getItemCount() > 0);
        TextView nickName = mine.getView().findViewById(R.id.tvMineNickName);
        waitFor(() -> "小明".contentEquals(nickName.getText()));

        // With a session, tapping the user row opens the personal info screen.
        mine.getView().findViewById(R.id.rlMineUser).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedOutUserIsSentToLogin() throws Exception {
        // There is no login here, so the same user-row tap must route to the login screen instead.
        NewMainActivity main = openMineTab();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mine");
        mine.getView().findViewById(R.id.rlMineUser).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndReturnsToMain() throws Exception {
        loginAs("13700000003");
        SettingCentralActivity settings = Robolectric.buildActivity(SettingCentralActivity.class).setup().get();
        settings.findViewById(R.id.btnLoginOut).performClick();
        // Logging out leaves an empty token in prefs, finishes the settings screen and starts the
        // main screen.
        assertEquals("", prefs().getString("token"));
        assertTrue(settings.isFinishing());
        assertEquals(NewMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmingClearCacheEmptiesTheCache() throws Exception {
        java.io.File cached = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        // 2048 zero bytes make a cache of exactly 2 KB, which the screen formats as "2.00KB".
        // After clearing, an empty cache shows "0B".
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        SettingCentralActivity settings = Robolectric.buildActivity(SettingCentralActivity.class).setup().get();
        TextView cache = settings.findViewById(R.id.tvCache);
        assertEquals("2.00KB", cache.getText().toString());
        settings.findViewById(R.id.RlClearCache).performClick();
        // Clearing only happens after the confirm dialog's yes button, so the test taps it on the
        // latest dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(!cached.exists());
        assertEquals("0B", cache.getText().toString());
    }

    @Test
    public void settingsShowsTheVersionAndOpensAccountManagement() {
        SettingCentralActivity settings = Robolectric.buildActivity(SettingCentralActivity.class).setup().get();
        // The version label is read straight from the screen, with no login needed.
        assertEquals("v1.0.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        settings.findViewById(R.id.tvAccountManage).performClick();
        assertEquals(AccountMangeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}

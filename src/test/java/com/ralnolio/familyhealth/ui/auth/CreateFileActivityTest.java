/*
 * Follows a new user from login into the health-file wizard and on to the success screen, the
 * device list and personal info. The next helper presses the wizard's next button and waits until
 * the given page is shown. It then lets another second pass, so each step starts on a settled
 * page. The stub server's user record is read to check that finishing the wizard saved a health
 * file and a birth date. A second test checks that the back key steps back a page.
 */
package com.ralnolio.familyhealth.ui.auth;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.devices.DeviceListActivity;
import com.ralnolio.familyhealth.ui.mine.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateFileActivityTest extends AppTestBase {

    /**
     * Polling isShown requires the page to be attached and all its parents visible, not just its
     * own visibility set.
     */
    private static void next(CreateFileActivity wizard, int page) throws Exception {
        wizard.findViewById(R.id.btnNext).performClick();
        waitFor(() -> wizard.findViewById(page).isShown());
        // The 1000 ms advance after the page appears lets delayed work on that page run before the
        // next tap.
        advance(1000);
    }

    @Test
    public void aNewUserGoesFromLoginToTheWizardWhichSavesTheHealthFileShownInPersonalInfo() throws Exception {
        // Logging in with a phone that has no health file is expected to send the user to the
        // wizard, with a token already saved.
        Intent started = shadowOf(logInOnTheLoginScreen("13700000831")).getNextStartedActivity();
        assertEquals(CreateFileActivity.class.getName(), started.getComponent().getClassName());
        StubServer.User user = server.userByPhone("13700000831");
        assertTrue(!prefs().getString("token").isEmpty());
        CreateFileActivity wizard = Robolectric.buildActivity(CreateFileActivity.class, started).setup().get();
        wizard.findViewById(R.id.btnGood).performClick();
        ((EditText) wizard.findViewById(R.id.etName)).setText("张小明");
        next(wizard, R.id.llSex);
        wizard.findViewById(R.id.rbMale).performClick();
        // The birthday and height pages are passed with their default values. The checks below
        // expect 1985-01-01 and 165cm from those defaults.
        next(wizard, R.id.llBrithday);
        next(wizard, R.id.llHeightWeight);
        // The last next has no page to wait for. Instead the wizard finishes and starts the
        // success screen.
        wizard.findViewById(R.id.btnNext).performClick();
        waitFor(wizard::isFinishing);
        Intent succeed = shadowOf(wizard).getNextStartedActivity();
        assertEquals(CreateFileSucceedActivity.class.getName(), succeed.getComponent().getClassName());
        assertTrue(user.healthFile);
        assertEquals("1985-01-01", user.birthDate);

        CreateFileSucceedActivity done = Robolectric.buildActivity(CreateFileSucceedActivity.class, succeed).setup().get();
        done.findViewById(R.id.btnBindDevice).performClick();
        Intent devices = shadowOf(done).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), devices.getComponent().getClassName());
        // From the success screen, binding a device must open the device list with IS_JUMP_HOME
        // set.
        assertTrue(devices.getBooleanExtra(DeviceListActivity.IS_JUMP_HOME, false));

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView name = info.findViewById(R.id.tvUserName);
        // Personal info loads from the server, so the name is polled for before the height is
        // read.
        waitFor(() -> "张小明".contentEquals(name.getText()));
        assertEquals("165cm", ((TextView) info.findViewById(R.id.tvHeight)).getText().toString());
    }

    @Test
    public void backKeyStepsBackAPageInsteadOfLeaving() throws Exception {
        loginAs("13700000832");
        CreateFileActivity wizard = Robolectric.buildActivity(CreateFileActivity.class).setup().get();
        wizard.findViewById(R.id.btnGood).performClick();
        ((EditText) wizard.findViewById(R.id.etName)).setText("张小明");
        next(wizard, R.id.llSex);
        // Sends a full down-and-up back key pair. On the second page this must return to the name
        // page and keep the wizard open.
        wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(wizard.findViewById(R.id.llName).isShown());
        assertFalse(wizard.isFinishing());
    }
}

/*
 * Exercises SMS-code login against the stub server. It covers the success path, which stores the
 * session and posts a LoginEvent, and two refusals: a wrong code and a malformed phone. The test
 * class itself subscribes to LoginEvent on the default EventBus and collects events in a list. It
 * must register before the login and unregister after, or it stays subscribed.
 */
package com.ralnolio.familyhealth.ui.auth;

import android.widget.EditText;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.mode.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {
    private static final String PHONE = "13912345678";
    /**
     * Filled by onLogin, which uses EventBus's default thread mode and so runs on the thread that
     * posts the event.
     */
    private final List<LoginEvent> events = new ArrayList<>();

    @Subscribe
    public void onLogin(LoginEvent event) {
        events.add(event);
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLoginSavesTheSessionPostsLoginEventAndReturnsWhenTheUserHasAHealthFile() throws Exception {
        // Giving the user a health file first means login should just close with nothing started,
        // rather than opening the wizard.
        server.findOrCreateUser(PHONE).healthFile = true;
        EventBus.getDefault().register(this);
        LoginActivity login = logInOnTheLoginScreen(PHONE);

        String token = prefs().getString("token");
        assertEquals(server.userByPhone(PHONE).id, server.userForToken(token).id);
        assertEquals(server.userByPhone(PHONE).imId, prefs().getString("imId"));
        assertEquals(String.valueOf(server.userByPhone(PHONE).id), prefs().getString("userId"));
        assertTrue(prefs().getObject("user_info") instanceof UserInfo);
        assertTrue(events.get(0).isLogin);
        assertNull(shadowOf(login).getNextStartedActivity());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginActivity login = open();
        type(login, R.id.etPhone, PHONE);
        login.findViewById(R.id.tvGetCode).performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        // Picks whichever of the two fixed codes differs from the code the server sent, so the
        // typed code is always wrong.
        String wrong = server.lastCode(PHONE).equals("000000") ? "111111" : "000000";
        type(login, R.id.etCode, wrong);
        login.findViewById(R.id.btnLogin).performClick();
        // The code-sent toast also appears in this flow, so the wait holds out for a later toast
        // with other text. Only then does it check that nothing was saved.
        waitFor(() -> ShadowToast.getLatestToast() != null && !login.getString(R.string.login_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("token"));
    }

    @Test
    public void malformedPhoneIsRefusedWithoutAskingForACode() throws Exception {
        LoginActivity login = open();
        type(login, R.id.etPhone, "12345");
        login.findViewById(R.id.tvGetCode).performClick();
        assertEquals(login.getString(R.string.login_phone_error), ShadowToast.getTextOfLatestToast());
        // A short pause gives any request time to reach the server, so the null code shows that
        // none was asked for.
        Thread.sleep(300);
        assertNull(server.lastCode("12345"));
    }
}

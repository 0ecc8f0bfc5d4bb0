package com.ralnolio.familyhealth;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.PreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in on a free port of this machine, with a fresh
 * default EventBus (screens of earlier tests stay subscribed to the old one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = new StubServer().start(0);
        System.setProperty(InterfaceAPI.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the app in as the phone's user (made on first use), as a login saves it. */
    protected StubServer.User loginAs(String phone) {
        StubServer.User user = server.findOrCreateUser(phone);
        prefs().putString("token", server.newToken(user));
        prefs().putString("userId", String.valueOf(user.id));
        return user;
    }

    /** Logs in as a user does: phone, SMS code, 登录; returns the login screen, closed. */
    protected LoginActivity logInOnTheLoginScreen(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.tvGetCode).performClick();
        waitFor(() -> server.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.etCode)).setText(server.lastCode(phone));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    protected static PreUtils prefs() {
        return PreUtils.getInstance();
    }

    /** Lets the main looper run (server answers arrive on it) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A web page's JavaScript bridge, as its script sees it ("android"). */
    protected static BaseWebViewActivity.AndroidtoJs bridge(BaseWebViewActivity page) {
        return (BaseWebViewActivity.AndroidtoJs) shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("android");
    }

    /** Calls a web page's JavaScript bridge as its script does, on the WebView's own JavaBridge thread. */
    protected static void onBridgeThread(Runnable call) throws InterruptedException {
        android.os.HandlerThread bridge = new android.os.HandlerThread("JavaBridge");
        bridge.start();
        Throwable[] thrown = new Throwable[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(bridge.getLooper()).post(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
            done.countDown();
        });
        assertTrue("bridge call timed out", done.await(10, java.util.concurrent.TimeUnit.SECONDS));
        bridge.quitSafely();
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        // what the call handed to the main thread runs, as on a phone
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests in flight answer (the home tab loads twice). */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(150);
            advance(100);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

/*
 * Drives the bracelet screens end to end under Robolectric. Each test logs in as a fresh user with
 * Bluetooth on, walks the real activities by clicking their views, and then checks up to three
 * places a setting can land: the BongSdk bracelet record for the MAC, the setting held by
 * BraceletManager, and the server's JSON read back through api. Navigation relies on next
 * consuming each started intent, so each screen must be taken once, in the order it was started.
 * Timing goes through settle, which pumps the looper with fake time until a condition holds, and
 * loaded, which waits for the latest dialog to close; most steps that send requests are followed
 * by one of them.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ginshell.sdk.BongSdk;
import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.ui.devices.bracelet.setting.*;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.LineItemLayout;
import com.ralnolio.familyhealth.widget.LineSwitchLayout;
import com.ralnolio.familyhealth.widget.SignalView;

import cn.ginshell.sdk.model.Bong5Alarm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bracelet from the Mine tab: scan, bind, the settings hub and every setting, unbind.
 */
public class BraceletTest extends AppTestBase {

    /**
     * Runs before each test: logs in as this test user, enables the shadow Bluetooth adapter and
     * grants the scan, connect and location permissions, so the screens' Bluetooth and permission
     * checks pass.
     */
    @Before
    public void newUserWithBluetooth() {
        loginAs("13700000009");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper on, fake time included, until the condition holds. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, not fake time: each pass advances fake time, so
        // without it a condition that never holds would loop forever; after 10 s the assertion
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real 10 ms sleep lets work on other threads progress before the looper is
            // advanced by 100. A condition already true on entry returns at once without
            // advancing; one that turns true at 250 of fake time takes three passes (100, 200,
            // 300).
            Thread.sleep(10);
            advance(100);
        }
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once; with none pending the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Rebuilds the started screen from the intent's component class name, passing the same
        // intent so its extras reach the screen; setup runs it through to resumed. T is not
        // checked here, so a mismatch fails at the caller's assignment with ClassCastException.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The bound view of one list row. */
    static View row(RecyclerView list, RecyclerView.Adapter adapter, int position) {
        // Builds a fresh holder for the row's view type rather than using one on screen, so each
        // call returns a new view: clicks reach the listeners the adapter sets while binding, and
        // state changed on one returned view is not seen by the next call.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Shorthand for a list screen's own recycler view and adapter.
     */
    static View row(BaseRecyclerActivity<?> screen, int position) {
        return row(screen.recyclerView, screen.adapter, position);
    }

    /** Waits for the scan to start, then hands a bracelet advertising nearby to it. */
    static void advertise(String name, String mac, int rssi) throws InterruptedException {
        // A device delivered before a callback is registered would reach no one, so this first
        // waits for the scan to be running.
        settle(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        // Every registered callback gets the same device with an empty scan record, so the name
        // set on the shadow and the rssi are all a screen can filter or sort on.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, new byte[0]);
        }
    }

    /** Mine tab → my devices → bracelet → scan → bind → settings hub, once its own load of the settings has landed. */
    BraceletSettingActivity bindFromMineTab(String mac) throws Exception {
        // Extra index 3 opens the main screen on its Mine tab, read below through the fragment
        // tagged mine.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 3);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.rvMineGrid);
        waitFor(() -> grid.getAdapter().getItemCount() > 2);
        // Row 2 of the Mine grid leads to the device list; the grid fills asynchronously, so its
        // count is awaited first.
        row(grid, grid.getAdapter(), 2).findViewById(R.id.rlMenu).performClick();
        BaseRecyclerActivity<?> devices = next(main);
        waitFor(() -> devices.items.size() > 0);
        row(devices, 0).findViewById(R.id.llDetails).performClick();
        BraceletActivity bracelet = next(devices);
        bracelet.findViewById(R.id.btnMain).performClick();
        BraceletScanActivity scan = next(bracelet);
        advertise("bong 5", mac, -60);
        settle(() -> scan.items.size() == 1);
        row(scan, 0).findViewById(R.id.tvBtn).performClick();
        // peek, not get, leaves the intent in place for next to consume once the bind request has
        // gone through.
        settle(() -> shadowOf(scan).peekNextStartedActivity() != null);
        BraceletShakeActivity shake = next(scan);
        shake.findViewById(R.id.tvShake).performClick();
        // The success screen is taken only after the shake screen finishes, which the shake press
        // brings about.
        settle(shake::isFinishing);
        BraceletBindSuccessActivity success = next(shake);
        success.findViewById(R.id.tvSetting).performClick();
        BraceletSettingActivity hub = next(success);
        // The hub loads the saved settings when it opens; waiting for its loading dialog keeps
        // tests from racing that load.
        loaded();
        return hub;
    }

    /** Opens a row of the settings hub (or reopens it). */
    static <T extends Activity> T open(Activity hub, int row) throws Exception {
        // Reopening a row works because next consumed the previous intent, so the one taken here
        // is the one this click started.
        advance(1000);
        hub.findViewById(row).performClick();
        return next(hub);
    }

    /** What the server answers the logged-in user, as text. */
    String api(String pathAndQuery) {
        // Appends &token= directly, so the path must already hold a question mark, as every
        // caller's does: /device/bindList? becomes .../device/bindList?&token=<token>. The token
        // is read from prefs at call time, so it belongs to whoever is logged in then.
        try (InputStream in = new URL(server.baseUrl() + pathAndQuery + "&token=" + prefs().getString("token")).openStream()) {
            // Every space is dropped, inside values too, so contains checks can be written against
            // compact JSON such as "isBind":true whatever spacing the server uses.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
        } catch (IOException e) {
            // A failed request fails the test as an unchecked exception, which lets api be used
            // inside waitFor and settle lambdas.
            throw new UncheckedIOException(e);
        }
    }

    /** The picker shown inside the screen: sets its wheels (hour and minute, or one option) and confirms. */
    static void pick(View root, int... values) {
        // Wheels are found in tree order, parents before children, and hidden ones dropped, so
        // values map to the visible wheels from the first on: pick(root, 8, 15) sets 8 on the
        // first and 15 on the second. More values than visible wheels throws
        // IndexOutOfBoundsException.
        List<NumberPicker> wheels = collect(root, NumberPicker.class, new ArrayList<>());
        wheels.removeIf(wheel -> wheel.getVisibility() != View.VISIBLE);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        // Clicks every TextView, buttons included, whose text is 确定; if none is found nothing is
        // confirmed.
        for (TextView button : collect(root, TextView.class, new ArrayList<>())) {
            if ("确定".contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }

    /**
     * Depth-first, pre-order walk that adds each view of the type to found and returns that same
     * list, so callers pass a fresh one.
     */
    static <V extends View> List<V> collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Lets the screen's requests finish: its loading dialog closes. */
    static void loaded() throws InterruptedException {
        // Only the most recently shown dialog is checked, and one must have been shown: otherwise
        // getLatestDialog gives null and the isShowing call throws.
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) throws InterruptedException {
        // Waiting for the screen to finish first means the result code and data read next are the
        // ones it finished with.
        settle(finished::isFinishing);
        // Passes the finished screen's start intent, result code and result data to the caller,
        // standing in for the result delivery between these separately built screens.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Adds an alarm as it is (every day, 7:00) from the alarm list. */
    static void addAlarm(ClockSettingActivity clock) throws Exception {
        // rightContentView confirms the add screen without touching any field, so the alarm keeps
        // the add screen's defaults.
        AddClockActivity add = open(clock, R.id.tvAddClock);
        add.rightContentView.performClick();
        returnResult(clock, add);
        loaded();
    }

    @Test
    public void aNewUserScansBindsAndTheBraceletGetsTheSavedSettings() throws Exception {
        // The bracelet record starts with dial 3 and the sit reminder on; binding is expected to
        // overwrite both with the user's saved settings.
        BongSdk.Bracelet device = BongSdk.bracelet("C0:11:22:33:44:01");
        device.plate = 3;
        device.sitReminder = true;
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:01");
        assertTrue(BraceletManager.getInstance().isBound());
        assertEquals("C0:11:22:33:44:01", ((LineItemLayout) hub.findViewById(R.id.blueToothMac)).getStatusText().toString());
        // The saved settings reach the bracelet after the hub has loaded, so this waits for dial 1
        // and the sit reminder off to arrive.
        settle(() -> device.plate == 1 && !device.sitReminder);
        assertEquals(ClockSettingActivity.class, open(hub, R.id.clockSetting).getClass());
    }

    @Test
    public void theScanListsOnlyBong5sNearestFirstAndDisablesOnesBoundToAnotherAccount() throws Exception {
        // Binds the ...03 bracelet as a second user by swapping the stored token, waits until the
        // server reports it bound, then restores the first user's token before scanning.
        String mine = prefs().getString("token");
        prefs().putString("token", server.newToken(server.findOrCreateUser("13700000010")));
        InterfaceAPI.getInstance().bindDevice("C0:11:22:33:44:03", 1, "手环", null);
        waitFor(() -> api("/device/bindStatus?mac=C0:11:22:33:44:03").contains("\"isBind\":true"));
        prefs().putString("token", mine);
        BraceletScanActivity scan = Robolectric.buildActivity(BraceletScanActivity.class).setup().get();
        // Three adverts: a non-matching name at the strongest signal, then ...03 at -50 and ...04
        // at -70. Only the two bong 5 entries are listed, ordered by signal, so -50 comes before
        // -70.
        advertise("bong", "C0:11:22:33:44:02", -40);
        advertise("bong 5", "C0:11:22:33:44:03", -50);
        advertise("bong 5", "C0:11:22:33:44:04", -70);
        settle(() -> scan.items.size() == 2);
        View nearest = row(scan, 0);
        // The nearest row is the one bound to the other account: it is marked nearest, but its
        // bind button is disabled while the free one's stays enabled.
        assertEquals("C0:11:22:33:44:03", ((TextView) nearest.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals(View.VISIBLE, nearest.findViewById(R.id.tvNearest).getVisibility());
        assertFalse(nearest.findViewById(R.id.tvBtn).isEnabled());
        assertTrue(row(scan, 1).findViewById(R.id.tvBtn).isEnabled());
    }

    @Test
    public void anUnboundBraceletPageOpensTheConsultChat() throws Exception {
        BraceletActivity page = Robolectric.buildActivity(BraceletActivity.class).setup().get();
        // With no binding extra the page is unbound and btnSub leads to the consult chat; the
        // start can come after a request, hence waitFor.
        page.findViewById(R.id.btnSub).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(MyP2PMessageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScanFindingNothingIn60sOffersToSearchAgainOrLeave() throws Exception {
        BraceletScanActivity scan = Robolectric.buildActivity(BraceletScanActivity.class).setup().get();
        // 60000 of fake time with no advert lets the scan time out and show its failure dialog.
        advance(60000);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        // Retry registers a scan callback again, and a second 60000 with nothing found shows the
        // same dialog instance again.
        failed.findViewById(R.id.itemRetry).performClick();
        settle(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        advance(60000);
        assertTrue(failed.isShowing());
        // Choosing not to bind closes the scan screen.
        failed.findViewById(R.id.itemNoBind).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void unbindingFromTheBraceletPageFreesTheBracelet() throws Exception {
        bindFromMineTab("C0:11:22:33:44:05");
        // IS_BINDED set to true opens the bracelet page in its bound state, where btnSub unbinds
        // after the confirm dialog's yes.
        Bundle bound = new Bundle();
        bound.putBoolean("IS_BINDED", true);
        BraceletActivity page = Robolectric.buildActivity(BraceletActivity.class, new Intent().putExtras(bound)).setup().get();
        page.findViewById(R.id.btnSub).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> !BraceletManager.getInstance().isBound());
        // Unbinding is checked everywhere: the server's bind list is empty, the main button is
        // back to its go-and-bind text and the SDK is disconnected.
        assertTrue(api("/device/bindList?").contains("\"data\":[]"));
        assertEquals(page.getString(R.string.go_and_bind), ((TextView) page.findViewById(R.id.btnMain)).getText().toString());
        assertFalse(BraceletManager.getSdk().isConnected());
    }

    @Test
    public void unbindingFromTheSettingsClosesThem() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:06");
        // Unbinding from the hub also asks for confirmation, then closes the hub; the server
        // reports the MAC not bound.
        hub.findViewById(R.id.tvUnbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(hub::isFinishing);
        assertFalse(BraceletManager.getInstance().isBound());
        assertTrue(api("/device/bindStatus?mac=C0:11:22:33:44:06").contains("\"isBind\":false"));
    }

    @Test
    public void aPickedDialIsWrittenSavedAndShownAgain() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:07");
        WatchesDishSettingActivity dials = open(hub, R.id.watchesDishSetting);
        advance(500);
        dials.findViewById(R.id.watchesDish1).performClick();
        // the bracelet's UI version 1.0 shows its style 3 first
        settle(() -> BongSdk.bracelet("C0:11:22:33:44:07").plate == 3);
        // The chosen dial is read back from the bracelet plate, BraceletManager's setting and the
        // server's dialStyle.
        settle(() -> BraceletManager.getInstance().getBraceletSetting().getDialStyle() == 3);
        assertTrue(api("/bracelet/setting?mac=C0:11:22:33:44:07").contains("\"dialStyle\":3"));
        WatchesDishSettingActivity again = open(hub, R.id.watchesDishSetting);
        advance(500);
        // On reopening, the selection mark shows on the first dial only, matching the saved style
        // 3.
        assertEquals(View.VISIBLE, ((ViewGroup) again.findViewById(R.id.vgItemSelect)).getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) again.findViewById(R.id.vgItemSelect)).getChildAt(1).getVisibility());
    }

    @Test
    public void screenContentSwitchesAreWrittenSavedAndShownAgain() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:08");
        DisplaySettingActivity display = open(hub, R.id.displaySetting);
        // One tap on the run row turns it off: the bracelet stops showing run, and the setting and
        // the server store 0.
        display.findViewById(R.id.runningSetting).performClick();
        settle(() -> !BongSdk.bracelet("C0:11:22:33:44:08").showRun);
        settle(() -> BraceletManager.getInstance().getBraceletSetting().getShowRun() == 0);
        assertTrue(api("/bracelet/setting?mac=C0:11:22:33:44:08").contains("\"showRun\":0"));
        assertFalse(((LineSwitchLayout) open(hub, R.id.displaySetting).findViewById(R.id.runningSetting)).isOpen());
    }

    @Test
    public void raiseToWakeAndItsHoursAreWrittenSavedAndShownAgain() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:09");
        BongSdk.Bracelet device = BongSdk.bracelet("C0:11:22:33:44:09");
        GestureSettingActivity gesture = open(hub, R.id.gestureSetting);
        // One tap turns raise to wake off on the bracelet and stores 0 as finesseBrightScreen.
        gesture.findViewById(R.id.poiseHandWakeUp).performClick();
        settle(() -> !device.raiseToWake && BraceletManager.getInstance().getBraceletSetting().getFinesseBrightScreen() == 0);
        gesture.findViewById(R.id.startTime).performClick();
        // The start picker's hour and minute wheels take 8 and 15, stored as 8:15 with no zero
        // padding on the hour.
        pick(gesture.findViewById(R.id.rootView), 8, 15);
        settle(() -> device.raiseStartHour == 8 && device.raiseStartMinute == 15);
        settle(() -> "8:15".equals(BraceletManager.getInstance().getBraceletSetting().getGestureStart()));
        // Both keys are checked in one string, so this relies on the server writing
        // finesseBrightScreen directly before gestureStart.
        assertTrue(api("/bracelet/setting?mac=C0:11:22:33:44:09").contains("\"finesseBrightScreen\":0,\"gestureStart\":\"8:15\""));
        GestureSettingActivity again = open(hub, R.id.gestureSetting);
        assertFalse(((LineSwitchLayout) again.findViewById(R.id.poiseHandWakeUp)).isOpen());
        assertEquals("8:15", ((LineItemLayout) again.findViewById(R.id.startTime)).getStatusText().toString());
        // hours the bracelet fails to take end the loading too
        again.findViewById(R.id.startTime).performClick();
        pick(again.findViewById(R.id.rootView), 9, 0);
        // Disconnecting right after picking 9:00 makes the write fail; loaded still has to see the
        // loading dialog close.
        BraceletManager.getSdk().disconnect();
        loaded();
    }

    @Test
    public void autoHeartRateAndItsIntervalAreWrittenSavedAndShownAgain() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:10");
        BongSdk.Bracelet device = BongSdk.bracelet("C0:11:22:33:44:10");
        HeartRateSettingActivity heart = open(hub, R.id.autoHeatRateSetting);
        heart.findViewById(R.id.interval).performClick();
        // Value 2 on the single interval wheel is the option the bracelet and the setting are
        // expected to read as 60 minutes.
        pick(heart.findViewById(R.id.rootView), 2);
        settle(() -> device.heartIntervalMinutes == 60 && BraceletManager.getInstance().getBraceletSetting().getCheckFrequency() == 60);
        heart.findViewById(R.id.autoDetection).performClick();
        settle(() -> !device.autoMeasureHeart && BraceletManager.getInstance().getBraceletSetting().getAutoCheckHeart() == 0);
        // As above, one string checks both keys and their order.
        assertTrue(api("/bracelet/setting?mac=C0:11:22:33:44:10").contains("\"autoCheckHeart\":0,\"checkFrequency\":60"));
        HeartRateSettingActivity again = open(hub, R.id.autoHeatRateSetting);
        assertFalse(((LineSwitchLayout) again.findViewById(R.id.autoDetection)).isOpen());
        assertEquals("60分钟", ((LineItemLayout) again.findViewById(R.id.interval)).getStatusText().toString());
    }

    @Test
    public void alarmsAreAddedSwitchedAndDeletedOnTheBraceletAndTheServer() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:11");
        // slots is read once and checked after each step below, so the checks see the bracelet's
        // alarms only if this array is updated in place.
        Bong5Alarm[] slots = BongSdk.bracelet("C0:11:22:33:44:11").alarms;
        ClockSettingActivity clock = open(hub, R.id.clockSetting);
        loaded();
        AddClockActivity add = open(clock, R.id.tvAddClock);
        // The name dialog's text field takes the alarm name, confirmed with yes.
        add.findViewById(R.id.clockName).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("吃药");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        add.findViewById(R.id.repeat).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        // The repeat dialog starts with every day chosen and each click toggles one: clearing
        // Sunday, Tuesday, Thursday, Friday and Saturday leaves Monday and Wednesday, stored on
        // the server as weekday 1,3 and on the bracelet as a Sunday-first list with indexes 1 and
        // 3 true.
        for (int day : new int[]{R.id.itemSunday, R.id.itemTuesday, R.id.itemThursday, R.id.itemFriday, R.id.itemSaturday}) {
            repeat.findViewById(day).performClick();
        }
        repeat.findViewById(R.id.yes).performClick();
        // Sets 6:45 through the time callback; only the hour and minute are checked below.
        add.onTimeSelectChanged(new GregorianCalendar(2024, 0, 1, 6, 45).getTime());
        add.rightContentView.performClick();
        returnResult(clock, add);
        settle(() -> clock.items.size() == 1);
        assertTrue(api("/bracelet/alarms?mac=C0:11:22:33:44:11").contains("\"name\":\"吃药\",\"weekday\":\"1,3\",\"time\":\"6:45\",\"open\":1"));
        List<Boolean> mondayAndWednesday = Arrays.asList(false, true, false, true, false, false, false);
        assertTrue(slots[0].isOpen());
        assertEquals(mondayAndWednesday, slots[0].getRepeatList());
        assertEquals(6, slots[0].getHour());
        // The row text joins the name and the days with a comma, each day followed by a space.
        assertEquals("吃药,周一 周三 ", ((TextView) row(clock, 0).findViewById(R.id.tvDesc)).getText().toString());

        // Switching the alarm off from the list clears its open flag on the bracelet but keeps its
        // days; the list item reads open 0 once the request's dialog closes.
        row(clock, 0).findViewById(R.id.ivSwitch).performClick();
        settle(() -> !slots[0].isOpen());
        assertEquals(mondayAndWednesday, slots[0].getRepeatList());
        loaded();
        assertEquals(0, clock.items.get(0).getOpen());

        advance(1000);
        // Tapping the row itself, not its switch, opens the alarm for editing, where delete asks
        // for confirmation.
        row(clock, 0).performClick();
        AddClockActivity edit = next(clock);
        edit.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        returnResult(clock, edit);
        settle(() -> clock.items.isEmpty());
        // Deleting empties both the list and the server's alarms for the MAC.
        assertTrue(api("/bracelet/alarms?mac=C0:11:22:33:44:11").contains("\"data\":[]"));
    }

    @Test
    public void theBraceletHoldsAtMostThreeAlarms() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:12");
        ClockSettingActivity clock = open(hub, R.id.clockSetting);
        loaded();
        // Each add uses the defaults and is in the list before the next add starts.
        for (int i = 1; i <= 3; i++) {
            addAlarm(clock);
            assertEquals(i, clock.items.size());
        }
        Bong5Alarm[] slots = BongSdk.bracelet("C0:11:22:33:44:12").alarms;
        // Switching the third alarm off leaves the first two on and still counts it: a fourth add
        // is refused with a toast and starts no screen.
        row(clock, 2).findViewById(R.id.ivSwitch).performClick();
        settle(() -> !slots[2].isOpen());
        assertTrue(slots[0].isOpen() && slots[1].isOpen());
        loaded();
        advance(1000);
        clock.findViewById(R.id.tvAddClock).performClick();
        assertEquals(clock.getString(R.string.most_clock_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(clock).getNextStartedActivity());
    }

    @Test
    public void aSettingMadeWhileDisconnectedReconnectsFirst() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:13");
        MoveRemindSettingActivity move = open(hub, R.id.moveRemind);
        // The same switch view is clicked throughout; the screen stays open while the bracelet
        // reconnects.
        View sitSwitch = move.findViewById(R.id.switchMoveRemind);
        BraceletManager.getSdk().disconnect();
        // A tap while disconnected writes nothing: it shows the reconnecting toast and a reconnect
        // follows, with the bracelet's sit reminder still off.
        sitSwitch.performClick();
        assertEquals(move.getString(R.string.bracelet_reconnecting), ShadowToast.getTextOfLatestToast());
        settle(() -> BraceletManager.getInstance().isConnected());
        BongSdk.Bracelet device = BongSdk.bracelet("C0:11:22:33:44:13");
        assertFalse(device.sitReminder);
        // After reconnecting, two more taps, the first awaited through its loading dialog, leave
        // the reminder on, on the bracelet, in the setting as actAlert 1 and on the server.
        sitSwitch.performClick();
        loaded();
        sitSwitch.performClick();
        settle(() -> device.sitReminder && BraceletManager.getInstance().getBraceletSetting().getActAlert() == 1);
        assertTrue(api("/bracelet/setting?mac=C0:11:22:33:44:13").contains("\"actAlert\":1"));
        assertTrue(((LineSwitchLayout) open(hub, R.id.moveRemind).findViewById(R.id.switchMoveRemind)).isOpen());
    }

    @Test
    public void remindersAndDoNotDisturbAreSavedAndShownAgain() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:14");
        BraceletRemindActivity remind = open(hub, R.id.braceletRemind);
        // Turning WeChat alerts off is saved straight away; the server shows wechatAlert 0.
        remind.findViewById(R.id.wechatRemind).performClick();
        settle(() -> api("/bracelet/setting?mac=C0:11:22:33:44:14").contains("\"wechatAlert\":0"));
        // Do-not-disturb is opened from the reminders screen, not the hub, so its result goes back
        // to remind.
        NoDisturbModeActivity noDisturb = open(remind, R.id.noDisturbMode);
        noDisturb.findViewById(R.id.noDisturbMode).performClick();
        noDisturb.findViewById(R.id.startTime).performClick();
        pick(noDisturb.findViewById(R.id.rootView), 22, 0);
        // tvLeftContent leaves the screen; the server then holds do-not-disturb on with start
        // 22:00.
        noDisturb.findViewById(R.id.tvLeftContent).performClick();
        returnResult(remind, noDisturb);
        settle(() -> api("/bracelet/setting?mac=C0:11:22:33:44:14").contains("\"notAlert\":1,\"notAlertStart\":\"22:00\""));
        BraceletRemindActivity again = open(hub, R.id.braceletRemind);
        assertFalse(((LineSwitchLayout) again.findViewById(R.id.wechatRemind)).isOpen());
        assertTrue(((LineSwitchLayout) again.findViewById(R.id.qqRemind)).isOpen());
        // The status joins start and end; the end stays at 7:30 because only the start was picked.
        assertEquals("22:00-7:30", ((LineItemLayout) again.findViewById(R.id.noDisturbMode)).getStatusText().toString());
    }

    @Test
    public void findingTheBraceletVibratesItShowsItsSignalAndKeepsItConnected() throws Exception {
        BraceletSettingActivity hub = bindFromMineTab("C0:11:22:33:44:15");
        BongSdk.Bracelet device = BongSdk.bracelet("C0:11:22:33:44:15");
        BraceletLookForActivity lookFor = open(hub, R.id.lookForBracelet);
        lookFor.findViewById(R.id.tvStart).performClick();
        // The searching screen is built from lookFor's started intent and kept as a controller so
        // it can be destroyed later.
        ActivityController<BraceletSearchingActivity> searching =
                Robolectric.buildActivity(BraceletSearchingActivity.class, shadowOf(lookFor).getNextStartedActivity()).setup();
        // At least two vibrations show the search keeps vibrating the bracelet; the signal view
        // then has to show a positive value.
        settle(() -> device.vibrations >= 2);
        SignalView signal = searching.get().findViewById(R.id.signalView);
        settle(() -> signal.getVisibility() == View.VISIBLE);
        assertTrue(signal.getSignalValue() > 0);
        // While the search is open a dropped connection comes back; rightContentView then shows
        // the cover.
        BraceletManager.getSdk().disconnect();
        settle(() -> BraceletManager.getInstance().isConnected());
        searching.get().rightContentView.performClick();
        assertEquals(View.VISIBLE, searching.get().getWindow().getDecorView().findViewById(R.id.vgCover).getVisibility());

        // Once the search screen is destroyed, a disconnect stays down through 10000 of fake time
        // and the vibration count does not change.
        searching.destroy();
        BraceletManager.getSdk().disconnect();
        int vibrations = device.vibrations;
        advance(10000);
        assertFalse(BraceletManager.getInstance().isConnected());
        assertEquals(vibrations, device.vibrations);
    }
}

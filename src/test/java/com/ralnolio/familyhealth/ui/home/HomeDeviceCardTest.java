/*
 * Robolectric tests of the home tab's device card and its shortcut taps, plus the bracelet detail
 * screens. The card test binds devices one at a time, refreshes the home view, and checks that the
 * first slot's label switches to the higher-ranked device and that the slot opens that device's
 * records. Other tests check which activity each tap starts, using the intent recorded by started.
 * They also check that a closed order notice stays hidden after a reload. The last test opens the
 * step, heart and sleep screens directly and compares them with the server's records.
 */
package com.ralnolio.familyhealth.ui.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.SleepRecordBean;
import com.ralnolio.familyhealth.mode.StepRecordBean;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.devices.DeviceListActivity;
import com.ralnolio.familyhealth.ui.devices.blood.BloodDataActivity;
import com.ralnolio.familyhealth.ui.order.OrderDetailsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeDeviceCardTest extends HomeTestBase {

    /**
     * Casts without a null check, so a missing id fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The label of the first device slot tells which device the card is showing.
     */
    private static String firstLabel(View home) {
        return text(home.findViewById(R.id.vgItemDevice1), R.id.tvDataLabel);
    }

    /**
     * autoRefresh starts the same refresh a pull would. The label wait proves the new data
     * arrived, and settle lets the remaining requests finish before any tap.
     */
    private static void refresh(View home, String label) throws Exception {
        ((SmartRefreshLayout) home.findViewById(R.id.refreshView)).autoRefresh();
        waitFor(() -> firstLabel(home).equals(label));
        settle();
        advance(1000); // past the click guard
    }

    /** A kit outranks a blood-pressure meter, which outranks a bracelet; a slot opens that device's records. */
    @Test
    public void theCardShowsTheFirstDeviceByRankAndOpensItsRecords() throws Exception {
        loginAs("13700000201");
        call(cb -> InterfaceAPI.getInstance().bindDevice("AA:BB:CC:00:00:01", 1, "bong 5", cb));
        NewMainActivity main = openHome();
        View home = home(main);
        // With only a bracelet bound, the first slot shows steps.
        assertEquals("步数", firstLabel(home));
        home.findViewById(R.id.vgDevice).performClick();
        // The step screen receives the logged-in user's id as an int extra.
        assertEquals(me.id, started(main, BraceletStepNumActivity.class).getIntExtra("user_id", 0));

        call(cb -> InterfaceAPI.getInstance().bindDevice(cb, "BP-88B"));
        // Binding a blood-pressure meter on top of the bracelet changes the first slot to systolic
        // pressure.
        refresh(home, "收缩压(mmHg)");
        home.findViewById(R.id.vgDevice).performClick();
        started(main, BloodDataActivity.class);

        call(cb -> InterfaceAPI.getInstance().bindMedicalKit("80012", "BEAR0001", cb));
        refresh(home, "血糖(mmol/L)");
        home.findViewById(R.id.vgDevice).performClick();
        Intent records = started(main, MedicalKitListActivity.class);
        // The kit records screen gets its ids as strings and a type of 2, unlike the int user_id
        // passed to the step screen.
        assertEquals("8001", records.getStringExtra("user_id"));
        assertEquals("80012", records.getStringExtra("member_id"));
        assertEquals(2, records.getIntExtra("type", -1));

        // a tab per member, opened on the card's member
        MedicalKitListActivity list = Robolectric.buildActivity(MedicalKitListActivity.class, records).setup().get();
        ViewPager pager = list.findViewById(R.id.viewPager);
        // The pager has one page per member, two here, and starts on page 1, the member the card
        // showed.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // lets the test fetch page 1's list.
        RecyclerView rows = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")
                .getView().findViewById(R.id.rvRecords);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void serviceMoreBindAndTheOrderNoticeTaps() throws Exception {
        loginAs("13700000202");
        NewMainActivity main = openHome();
        View home = home(main);
        home.findViewById(R.id.vgService).performClick();
        // The service shortcut opens a chat whose account extra is the service account.
        assertEquals("fh_service_001", started(main, MyP2PMessageActivity.class).getStringExtra("account"));
        home.findViewById(R.id.vgMore).performClick();
        started(main, HomeDeviceActivity.class);
        home.findViewById(R.id.tvBindDevice).performClick();
        started(main, DeviceListActivity.class);

        home.findViewById(R.id.tvOrderCheck).performClick();
        assertTrue(started(main, OrderDetailsActivity.class).getBooleanExtra("is_consultant_order", false));

        // Closing the notice hides it at once. The refresh and the second check show the closure
        // is kept on the server.
        home.findViewById(R.id.ivOrderClose).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.vgOrderNotification).getVisibility());
        settle();
        ((SmartRefreshLayout) home.findViewById(R.id.refreshView)).autoRefresh();
        settle();
        // closed on the server: a reload does not bring it back
        assertEquals(View.GONE, home.findViewById(R.id.vgOrderNotification).getVisibility());
    }

    @Test
    public void loggedOutTheCardShowsTheSampleAndTapsGoToLogin() throws Exception {
        // No login, so the card shows its sample background and a tap sends the user to login.
        NewMainActivity main = openHome();
        View home = home(main);
        assertEquals(View.VISIBLE, home.findViewById(R.id.vFakeBg).getVisibility());
        home.findViewById(R.id.vgMore).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void stepsHeartAndSleepShowTheServersRecordsAndAPickedDayReloads() throws Exception {
        loginAs("13700000401");
        call(cb -> InterfaceAPI.getInstance().bindDevice("AA:BB:CC:00:00:04", 1, "bong 5", cb));
        Intent intent = new Intent().putExtra("user_id", me.id);
        BraceletStepNumActivity step = Robolectric.buildActivity(BraceletStepNumActivity.class, intent).setup().get();
        // Calendar.add rolls over the year, so a run in January targets December of the year
        // before.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        // '0' and '1' are not pattern letters, so the pattern always gives the first day of that
        // month.
        String first = new SimpleDateFormat("yyyy-MM-01").format(month.getTime());
        int steps = call(cb -> InterfaceAPI.getInstance().getStepRecord(me.id, first, cb)).getData(StepRecordBean.class).getStep();
        // rightContentView opens a calendar dialog. ivPrev steps it back one month, then the loop
        // taps the cell titled "1".
        step.rightContentView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivPrev).performClick();
        RecyclerView days = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        waitFor(() -> days.getChildCount() > 0);
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView day = (TextView) days.getChildAt(i).findViewById(R.id.tvTitle);
            if ("1".contentEquals(day.getText())) {
                day.performClick();
                break;
            }
        }
        // Both the date header and the step count must match the picked day. The count is followed
        // by a space and a unit.
        waitFor(() -> text(step.getWindow().getDecorView(), R.id.tvToday).equals(first) && text(step.getWindow().getDecorView(), R.id.tvStepNum).startsWith(steps + " "));

        BraceletHeartActivity heart = Robolectric.buildActivity(BraceletHeartActivity.class, intent).setup().get();
        waitFor(() -> heart.items.size() > 1);
        // The first heart item is labelled "今天", and there is more than one item.
        assertEquals("今天", heart.items.get(0).getShowTimeText());

        int sleep = call(cb -> InterfaceAPI.getInstance().getSleepRecord(me.id, "", cb)).getData(SleepRecordBean.class).getTotalMinutes();
        BraceletSleepActivity night = Robolectric.buildActivity(BraceletSleepActivity.class, intent).setup().get();
        // The sleep screen's format differs from the device page: it has spaces and "分钟", for
        // example 450 minutes gives "7 小时 30 分钟".
        waitFor(() -> text(night.getWindow().getDecorView(), R.id.tvTotalTime).equals(sleep / 60 + " 小时 " + sleep % 60 + " 分钟"));
    }
}

/*
 * Robolectric tests of the device page's family view and of the family display settings, run
 * against the stub server through the app's own API calls. Each test logs in, sets up relatives,
 * bindings and readings with call, then builds activities and polls their views until the server's
 * answers show. The settings tests read the server's display list back with shown, so a sort or
 * removal passes only once the server has saved it. The first test's steps build on each other: it
 * goes from the device page into the settings, back to the page, and then through a recreate.
 */
package com.ralnolio.familyhealth.ui.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletDataBean;
import com.ralnolio.familyhealth.mode.FamilyDisplaySet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

public class FamilyPageTest extends HomeTestBase {

    /**
     * Returns "" when the id is not found, so waitFor conditions can poll before the view exists
     * instead of throwing.
     */
    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /**
     * Each tab bar wraps its tabs in one inner container, so child 0 of the bar is the group whose
     * children are the clickable tabs.
     */
    private static ViewGroup tabs(HomeDeviceActivity page, int id) {
        return (ViewGroup) ((ViewGroup) page.findViewById(id)).getChildAt(0);
    }

    /**
     * Joins the remark of each attention entry, in server order, with a trailing ";" after each.
     * For example, me followed by two relatives gives "我;用户0313;用户0312;".
     */
    private static String shown() throws Exception {
        String names = "";
        for (FamilyDisplaySet.Attention a : call(cb -> InterfaceAPI.getInstance().getFamilyDisplaySet(cb))
                .getData(FamilyDisplaySet.class).getAttention()) {
            names += a.getRemark() + ";";
        }
        return names;
    }

    /**
     * Waits until the adapter count and the laid-out child count both equal count, so callers can
     * address rows by child index.
     */
    private static RecyclerView list(FamilyDisplaySetActivity set, int id, int count) throws Exception {
        RecyclerView list = set.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /**
     * Advances the clock 1000 ms after the tap, so any delayed reaction to it runs before the
     * caller checks.
     */
    private static void tapIcon(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.ivIcon).performClick();
        advance(1000);
    }

    @Test
    public void theFamilyPageShowsEachShownMemberWithTheirDevices() throws Exception {
        loginAs("13700000301");
        addRelatives("13700000302");
        call(cb -> InterfaceAPI.getInstance().bindDevice("AA:BB:CC:00:00:03", 1, "bong 5", cb));
        call(cb -> InterfaceAPI.getInstance().bindDevice(cb, "BP-88B"));
        call(cb -> InterfaceAPI.getInstance().uploadBloodCheck(128, 82, 70, cb));
        // The expected sleep text is built from the server's own total, so the test does not
        // depend on the stub's sleep data.
        int sleep = call(cb -> InterfaceAPI.getInstance().getBraceletData(me.id, cb))
                .getData(BraceletDataBean.class).getBraceletSleep().getTotalMinutes();
        // Matches the page's format. For example, 450 minutes gives 450/60 = 7 and 450%60 = 30, so
        // "7小时 30分".
        String sleepText = sleep / 60 + "小时 " + sleep % 60 + "分";
        ActivityController<HomeDeviceActivity> controller = Robolectric.buildActivity(HomeDeviceActivity.class).setup();
        HomeDeviceActivity page = controller.get();
        View root = page.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tvSleepData).equals(sleepText));
        // Device tab 1 is checked through tvNum1, which must start with the 128 systolic value
        // uploaded above.
        tabs(page, R.id.deviceTabs).getChildAt(1).performClick();
        waitFor(() -> text(root, R.id.tvNum1).startsWith("128"));
        tabs(page, R.id.deviceTabs).getChildAt(2).performClick();
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivFake).getVisibility());

        // manage: show the relative too; leaving the settings reloads the page
        page.findViewById(R.id.tvRightContent).performClick();
        // The settings activity is built from the intent the page actually started, so it receives
        // the page's extras.
        FamilyDisplaySetActivity set = Robolectric.buildActivity(FamilyDisplaySetActivity.class,
                started(page, FamilyDisplaySetActivity.class)).setup().get();
        // The relative is the only row in rvNoAttention. Tapping its icon moves it to the shown
        // list, which then holds two rows.
        tapIcon(list(set, R.id.rvNoAttention, 1), 0);
        list(set, R.id.rvShowHome, 2);
        // Sending the back key to the settings screen makes it close, and the page is expected to
        // reload and show two member tabs.
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> tabs(page, R.id.memberTabs).getChildCount() == 2);
        assertEquals("用户0302", ((TextView) tabs(page, R.id.memberTabs).getChildAt(1)).getText().toString());

        // the relative never measured: the blood page shows no reading, not a low one
        tabs(page, R.id.memberTabs).getChildAt(1).performClick();
        tabs(page, R.id.deviceTabs).getChildAt(1).performClick();
        // "- -" is the placeholder a member with no reading must get, as opposed to a zero value.
        waitFor(() -> text(root, R.id.tvStatus).equals("- -"));

        // re-created, as on rotation: the restored blood page loads nothing until the page replaces it
        HomeDeviceActivity again = controller.recreate().get();
        waitFor(() -> tabs(again, R.id.memberTabs).getChildCount() == 2);
        // a device tab left before its answer comes takes no answer
        tabs(again, R.id.deviceTabs).getChildAt(1).performClick();
        // Switching away before the blood answer arrives; settle lets that answer land, and the
        // sleep text must still be the one shown.
        tabs(again, R.id.deviceTabs).getChildAt(0).performClick();
        settle();
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.tvSleepData).equals(sleepText));
    }

    @Test
    public void displaySettingsSortAndRemoveOnTheServer() throws Exception {
        loginAs("13700000311");
        addRelatives("13700000312", "13700000313");
        for (String phone : new String[]{"13700000312", "13700000313"}) {
            call(cb -> InterfaceAPI.getInstance().addFamilyDisplay(server.userByPhone(phone).id, cb));
        }
        // Two relatives added to the display list plus me give three rows. They are in the order
        // me, the first relative, then the second relative.
        FamilyDisplaySetActivity set = Robolectric.buildActivity(FamilyDisplaySetActivity.class).setup().get();
        RecyclerView rows = list(set, R.id.rvShowHome, 3);

        // drag the last row above the one before it; the order is saved on release
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(set.itemTouchHelper);
        RecyclerView.ViewHolder last = rows.findViewHolderForAdapterPosition(2);
        drag.onMove(rows, last, rows.findViewHolderForAdapterPosition(1));
        drag.clearView(rows, last);
        settle();
        // Moving position 2 above position 1 swaps the two relatives, and the server's list must
        // reflect the swap.
        assertEquals("我;用户0313;用户0312;", shown());

        // tvEdit switches the list to edit mode. Tapping the icon of row 2, which holds the
        // relative moved down, removes that relative, so it appears in rvNoAttention and drops out
        // of the server list.
        set.findViewById(R.id.tvEdit).performClick();
        settle();
        tapIcon(rows, 2);
        list(set, R.id.rvNoAttention, 1);
        assertEquals("我;用户0313;", shown());
    }

    @Test
    public void addingPastTheLimitShowsTheServersHint() throws Exception {
        // Three relatives shown plus me make four, so the one relative left in rvNoAttention is
        // over the limit. The server's refusal must appear as the title of the latest dialog.
        loginAs("13700000321");
        addRelatives("13700000322", "13700000323", "13700000324", "13700000325");
        for (String phone : new String[]{"13700000322", "13700000323", "13700000324"}) {
            call(cb -> InterfaceAPI.getInstance().addFamilyDisplay(server.userByPhone(phone).id, cb));
        }
        FamilyDisplaySetActivity set = Robolectric.buildActivity(FamilyDisplaySetActivity.class).setup().get();
        tapIcon(list(set, R.id.rvNoAttention, 1), 0);
        waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title).contains("首页最多展示4位家人"));
    }
}

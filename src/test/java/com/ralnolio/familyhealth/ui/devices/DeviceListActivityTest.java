/*
 * Checks the device list reached from the mine tab: which device kinds it lists, which show as
 * bound, and which page each opens. It also holds two helpers shared with the blood meter tests.
 * row finds a list row by its text, and call runs an API request and waits for its callback.
 * Binding a meter through call before opening the screen sets up the server-side state the list
 * reads.
 */
package com.ralnolio.familyhealth.ui.devices;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.devices.blood.BloodActivity;
import com.ralnolio.familyhealth.ui.devices.medicalkit.MedicalKitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceListActivityTest extends AppTestBase {

    /** The row of a list that shows the text. */
    public static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row not yet laid out or scrolled away gives
        // null. findViewsWithText matches views whose text contains the string, ignoring case, and
        // the first such row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            child.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return child;
            }
        }
        return null;
    }

    /** Calls the app's API as a job would and waits for the answer. */
    public static void call(java.util.function.Consumer<ReqCallBack<String>> request) throws Exception {
        // 0 means no answer yet, 1 success and 2 failure. The atomic value makes the callback's
        // write visible to the polling wait. A failure still ends the wait, but then fails the
        // assertion.
        AtomicInteger done = new AtomicInteger();
        request.accept(new ReqCallBack<String>() {
            public void onReqSuccess(JsonResponse r) { done.set(1); }
            public void onReqFailed(JsonResponse r, String msg) { done.set(2); }
        });
        waitFor(() -> done.get() != 0);
        assertEquals(1, done.get());
    }

    @Test
    public void mineDevicesListsKindsWithBindStateAndOpensEach() throws Exception {
        loginAs("13700000801");
        // Binding the pressure meter first makes it the bound row in the list.
        call(cb -> InterfaceAPI.getInstance().bindDevice(cb, "BP-88B-01"));
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 3)).setup().get();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mine");
        RecyclerView grid = mine.getView().findViewById(R.id.rvMineGrid);
        // The mine grid and the device list both load from the server, so their rows are polled
        // for.
        waitFor(() -> row(grid, "我的设备") != null);
        row(grid, "我的设备").findViewById(R.id.rlMenu).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), started.getComponent().getClassName());

        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "脉搏波血压计") != null && !devices.isFinishing());
        // Four device kinds are expected; items is read straight from the activity.
        assertEquals(4, devices.items.size());
        TextView bound = row(list, "脉搏波血压计").findViewById(R.id.tvBtn);
        waitFor(() -> bound.isShown() && "已绑定".contentEquals(bound.getText()));
        View kit = row(list, "小熊智慧药箱");
        // The medicine kit is unbound, so its button stays hidden and its page opens with
        // IS_BINDED false.
        assertFalse(kit.findViewById(R.id.tvBtn).isShown());
        kit.performClick();
        Intent kitPage = shadowOf(devices).getNextStartedActivity();
        assertEquals(MedicalKitActivity.class.getName(), kitPage.getComponent().getClassName());
        assertFalse(kitPage.getBooleanExtra("IS_BINDED", true));

        // Tapping the bound meter row must open the blood meter page.
        row(list, "脉搏波血压计").performClick();
        assertEquals(BloodActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
    }
}

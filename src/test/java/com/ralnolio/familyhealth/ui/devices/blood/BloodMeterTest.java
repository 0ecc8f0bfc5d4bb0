/*
 * Covers the blood pressure meter: its info page, the Bluetooth scan that finds and binds it, the
 * scan's waits and timeout, measuring, and the paged record list. Before each test the default
 * adapter is enabled and location permission is granted; tests that need otherwise change this
 * first. meterInRange feeds a named device to the LE scan callback the screen registered, so it
 * only works while a scan is running. The measuring test sets the iknet.measurement system
 * property, which is cleared after each test so it cannot carry into the next.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.widget.dialog.SearchDevicesFailDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralnolio.familyhealth.ui.devices.DeviceListActivityTest.call;
import static com.ralnolio.familyhealth.ui.devices.DeviceListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BloodMeterTest extends AppTestBase {
    private static final String METER = "BP-88B-01";
    private BluetoothAdapter adapter;

    @Before
    public void radioOnAndAllowed() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void noMeasurement() {
        System.clearProperty("iknet.measurement");
    }

    /** Puts the meter in radio range of the running scan and lets the scan window end. */
    private void meterInRange() {
        // The device name must equal METER, because rows are found by that text. The signal of -50
        // and the empty scan record are passed as they are.
        BluetoothDevice meter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(meter).setName(METER);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -50, new byte[0]);
        advance(5000);
    }

    private static void bindMeter() throws Exception {
        call(cb -> InterfaceAPI.getInstance().bindDevice(cb, METER));
    }

    @Test
    public void meterPageOffersBindAndConsultThenMeasureAndUnbind() throws Exception {
        loginAs("13700000811");
        BloodActivity page = Robolectric.buildActivity(BloodActivity.class).setup().get();
        TextView main = page.findViewById(R.id.btnMain);
        TextView sub = page.findViewById(R.id.btnSub);
        // The buttons get listeners only once the bind state has arrived. While unbound, the main
        // button opens the scan and the sub button opens a chat.
        waitFor(main::hasOnClickListeners);
        main.performClick();
        assertEquals(BloodScanActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        sub.performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(MyP2PMessageActivity.class.getName(), chat.getComponent().getClassName());

        // Once bound, the sub button offers unbinding and the main button opens the data page.
        // Confirming the unbind returns the sub button to its consult label.
        bindMeter();
        BloodActivity bound = Robolectric.buildActivity(BloodActivity.class).setup().get();
        TextView unbind = bound.findViewById(R.id.btnSub);
        waitFor(() -> "解除绑定".contentEquals(unbind.getText()));
        bound.findViewById(R.id.btnMain).performClick();
        assertEquals(BloodDataActivity.class.getName(), shadowOf(bound).getNextStartedActivity().getComponent().getClassName());
        unbind.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> "咨询购买".contentEquals(unbind.getText()));
    }

    @Test
    public void scanFindsTheMeterAndBindsItOnTheServer() throws Exception {
        loginAs("13700000812");
        BloodScanActivity scan = Robolectric.buildActivity(BloodScanActivity.class).setup().get();
        meterInRange();
        RecyclerView list = scan.findViewById(R.id.recyclerView);
        // Tapping the row's button binds on the server. Success finishes the scan and opens the
        // bind success page, whose main button leads to the data page.
        row(list, METER).findViewById(R.id.tvBtn).performClick();
        waitFor(scan::isFinishing);
        Intent success = shadowOf(scan).getNextStartedActivity();
        assertEquals(BloodBindSuccessActivity.class.getName(), success.getComponent().getClassName());

        BloodBindSuccessActivity done = Robolectric.buildActivity(BloodBindSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.btnMain).performClick();
        assertEquals(BloodDataActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanWaitsForBluetoothAndTheLocationPermission() throws Exception {
        loginAs("13700000818");
        // With the radio off and permission denied, the scan must ask for both: an enable request
        // and a permission request with code 101.
        shadowOf(adapter).setEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BloodScanActivity scan = Robolectric.buildActivity(BloodScanActivity.class).setup().get();
        Intent enable = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        assertEquals(101, shadowOf(scan).getLastRequestedPermission().requestCode);
        shadowOf(adapter).setEnabled(true);
        // Enabling the radio and reporting result 0, which is PERMISSION_GRANTED, lets the scan
        // run, so the meter then appears in the list.
        shadowOf(scan).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scan.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        meterInRange();
        assertTrue(row((RecyclerView) scan.findViewById(R.id.recyclerView), METER) != null);
        // tvNoBind closes the scan without binding.
        scan.findViewById(R.id.tvNoBind).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aMeterBoundToAnotherAccountIsRefused() throws Exception {
        loginAs("13700000813");
        // The meter is bound by one user, then scanned for by another. The bind must be refused
        // with a toast, and the scan stays open.
        bindMeter();
        loginAs("13700000814");
        BloodScanActivity scan = Robolectric.buildActivity(BloodScanActivity.class).setup().get();
        meterInRange();
        row((RecyclerView) scan.findViewById(R.id.recyclerView), METER).findViewById(R.id.tvBtn).performClick();
        waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void noMeterWithinSixtySecondsShowsTheFailDialog() throws Exception {
        loginAs("13700000815");
        BloodScanActivity scan = Robolectric.buildActivity(BloodScanActivity.class).setup().get();
        // At 59000 ms there is no fail dialog yet. At 60000 ms it shows, and its no-bind item
        // closes the scan.
        advance(59000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof SearchDevicesFailDialog);
        advance(1000);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof SearchDevicesFailDialog && failed.isShowing());
        failed.findViewById(R.id.itemNoBind).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void measuringShowsAndSavesTheReadingListedInTheRecords() throws Exception {
        loginAs("13700000816");
        bindMeter();
        System.setProperty("iknet.measurement", "128/84/72");
        BloodDataActivity data = Robolectric.buildActivity(BloodDataActivity.class).setup().get();
        TextView state = data.findViewById(R.id.tvMeasureState);
        // Each poll advances 600 ms and taps measure while the state is not yet the searching
        // text. The loop ends once searching for the meter has started.
        waitFor(() -> {
            // 绑定信息到达后才能开始测量
            advance(600);
            if (!data.getString(R.string.blood_searching_meter).contentEquals(state.getText())) {
                data.findViewById(R.id.btnMeasure).performClick();
            }
            return data.getString(R.string.blood_searching_meter).contentEquals(state.getText());
        });
        // With the meter in range, 20000 ms more lets the 128/84/72 reading come through. Systolic
        // 128 and diastolic 84 must show, and the record list must get one row with shrinkp 128.
        meterInRange();
        advance(20000);
        TextView systolic = data.findViewById(R.id.tvSystolic);
        waitFor(() -> "128".contentEquals(systolic.getText()));
        assertEquals("84", ((TextView) data.findViewById(R.id.tvDiastolic)).getText().toString());

        data.findViewById(R.id.tvRightContent).performClick();
        Intent records = shadowOf(data).getNextStartedActivity();
        BloodChecklistActivity list = Robolectric.buildActivity(BloodChecklistActivity.class, records).setup().get();
        waitFor(() -> list.dataList.size() == 1);
        assertEquals(128, list.dataList.get(0).shrinkp);
    }

    @Test
    public void recordsArePagedUntilTheLastPage() throws Exception {
        loginAs("13700000817");
        bindMeter();
        // Uploads twelve readings. The first load is expected to hold 10, and scrolling to
        // position 10 loads the last 2. One more second then keeps the count at 12, so no further
        // page is fetched.
        for (int i = 0; i < 12; i++) {
            call(cb -> InterfaceAPI.getInstance().uploadBloodCheck(120, 80, 70, cb));
        }
        BloodChecklistActivity list = Robolectric.buildActivity(BloodChecklistActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.v_recyclerview);
        // the first page shows from its first row; scrolling to its end asks for the next page
        waitFor(() -> rows.getChildCount() > 1 && rows.getChildAdapterPosition(rows.getChildAt(0)) == 0);
        assertEquals(10, list.dataList.size());
        rows.scrollToPosition(10);
        waitFor(() -> list.dataList.size() == 12);
        advance(1000);
        assertEquals(12, list.dataList.size());
    }
}

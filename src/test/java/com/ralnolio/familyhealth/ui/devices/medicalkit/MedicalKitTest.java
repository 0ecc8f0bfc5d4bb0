/*
 * Drives binding of the medicine kit through its screens as fresh users: the kit page, the
 * SMS-code bind screen, the record chooser and the success page. enterPhoneAndCode and choose form
 * the bind path, with the code read from the test server. The tests then check where each refusal
 * shows up: a wrong code at the chooser and a phone without a kit at the bind screen. Screens are
 * rebuilt from each started intent, and nextStarted consumes them in start order.
 */
package com.ralnolio.familyhealth.ui.devices.medicalkit;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.home.BearInfoListActivity;
import com.ralnolio.familyhealth.ui.home.HomeDeviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralnolio.familyhealth.ui.devices.DeviceListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MedicalKitTest extends AppTestBase {
    /**
     * Phone the test server issues a kit code for; a number without a kit is refused in
     * aPhoneWithoutAKitIsRefused.
     */
    private static final String KIT_PHONE = "13900000001";

    /**
     * Consumes the next started intent and gives its class name, or null if nothing was started.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Asks for the kit's SMS code and binds with the given code; returns the record chooser. */
    private BearInfoListActivity enterPhoneAndCode(String phone, boolean rightCode) throws Exception {
        BindMedicalKitActivity bind = Robolectric.buildActivity(BindMedicalKitActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.etActivePhone)).setText(phone);
        // The get-code button is disabled once the request is sent; waiting for that means the
        // server has a code to read.
        Button getCode = bind.findViewById(R.id.btnGetActiveVerCode);
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        // A wrong code is 000000 unless the real one is exactly that, in which case it is 111111,
        // so it always differs from the issued code.
        String code = server.lastCode(phone);
        ((EditText) bind.findViewById(R.id.etActiveVerCode)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btnBind).performClick();
        // Bind finishes after starting the record chooser, which is built from that started
        // intent.
        waitFor(bind::isFinishing);
        Intent chooser = shadowOf(bind).getNextStartedActivity();
        return Robolectric.buildActivity(BearInfoListActivity.class, chooser).setup().get();
    }

    private static void choose(BearInfoListActivity chooser, String name) throws Exception {
        RecyclerView list = chooser.findViewById(R.id.v_recyclerview);
        // Rows load asynchronously, so the named record is awaited; v_subtim then submits the
        // choice.
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        chooser.findViewById(R.id.v_subtim).performClick();
    }

    @Test
    public void kitPageOffersBindAndConsultWhenUnbound() throws Exception {
        loginAs("13700000821");
        MedicalKitActivity kit = Robolectric.buildActivity(MedicalKitActivity.class).setup().get();
        kit.findViewById(R.id.btnGoBind).performClick();
        assertEquals(BindMedicalKitActivity.class.getName(), nextStarted(kit));
        kit.findViewById(R.id.btnGoBuy).performClick();
        waitFor(kit::isFinishing);
        assertEquals(MyP2PMessageActivity.class.getName(), nextStarted(kit));
    }

    @Test
    public void theUnboundKitPageBindsByTheSmsCodeAndChosenRecordThenUnbindsTheKit() throws Exception {
        loginAs("13700000822");
        MedicalKitActivity kit = Robolectric.buildActivity(MedicalKitActivity.class).setup().get();
        kit.findViewById(R.id.btnGoBind).performClick();
        assertEquals(BindMedicalKitActivity.class.getName(), nextStarted(kit));
        BearInfoListActivity chooser = enterPhoneAndCode(KIT_PHONE, true);
        choose(chooser, "爸爸");
        waitFor(chooser::isFinishing);
        Intent succeed = shadowOf(chooser).getNextStartedActivity();
        assertEquals(BindMedicalSucceedActivity.class.getName(), succeed.getComponent().getClassName());
        assertNotNull(succeed.getSerializableExtra("taskInfo"));

        BindMedicalSucceedActivity done = Robolectric.buildActivity(BindMedicalSucceedActivity.class, succeed).setup().get();
        done.findViewById(R.id.btnLookData).performClick();
        // btnLookData starts two screens, the device home first and then the main screen;
        // nextStarted takes them in that order.
        assertEquals(HomeDeviceActivity.class.getName(), nextStarted(done));
        assertEquals(NewMainActivity.class.getName(), nextStarted(done));

        // back on the kit page, which now unbinds the kit
        assertFalse(kit.findViewById(R.id.btnGoBind).isShown());
        // With a kit bound, btnGoBuy unbinds after the confirm dialog, bringing the bind button
        // back with the unbind-success toast.
        kit.findViewById(R.id.btnGoBuy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> kit.findViewById(R.id.btnGoBind).isShown());
        assertEquals(kit.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAtBinding() throws Exception {
        loginAs("13700000823");
        BearInfoListActivity chooser = enterPhoneAndCode(KIT_PHONE, false);
        choose(chooser, "妈妈");
        // A wrong code is refused only when the record is submitted: a toast shows and the chooser
        // stays open with nothing started.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(chooser.isFinishing());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void aPhoneWithoutAKitIsRefused() throws Exception {
        loginAs("13700000824");
        // No code is requested for this phone; bind is refused by a toast and the screen stays
        // open.
        BindMedicalKitActivity bind = Robolectric.buildActivity(BindMedicalKitActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.etActivePhone)).setText("13900000099");
        ((EditText) bind.findViewById(R.id.etActiveVerCode)).setText("123456");
        bind.findViewById(R.id.btnBind).performClick();
        waitFor(() -> "该手机号还未激活小熊智慧药箱".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!bind.isFinishing());
    }
}

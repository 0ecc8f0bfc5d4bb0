/*
 * Tests the personal info screen: loading the user's fields from the server, saving a weight
 * picked in a dialog, and editing the nickname and avatar on screens it starts for a result. Each
 * test stores a token and an empty UserInfo in prefs before building the activity, so anything the
 * screen shows comes from the server. Child-screen results are delivered by hand through
 * runForResult. It plays the started screen, waits for it to finish, and passes its code and
 * intent back.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Real bitmap encoding and decoding, as the picked picture is written and shown as a file.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoActivityTest extends AppTestBase {

    /**
     * Searches a view tree depth-first and returns the first view of the given type. A null text
     * matches any such view; otherwise the view's text must equal it, so a non-null text only
     * suits TextView types. Returns null when nothing matches.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadsTheUsersInfoAndSavesAPickedWeight() throws Exception {
        StubServer.User user = server.findOrCreateUser("13600000004");
        user.nickName = "阿华";
        user.height = 170;
        user.weight = 55;
        prefs().putString("token", server.newToken(user));
        // With an empty UserInfo in prefs, the nickname shown can only have come from the server's
        // user.
        prefs().putObject("user_info", new UserInfo());

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView nickName = info.findViewById(R.id.tvNickName);
        waitFor(() -> "阿华".contentEquals(nickName.getText()));

        info.findViewById(R.id.rlWeight).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's views are found by type and label rather than by id.
        NumberPicker wheel = (NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class, null);
        // The wheel counts from 20, so value 40 picks a weight of 60, which is the value the
        // server check below expects.
        wheel.setValue(60 - 20);
        find(picker.getWindow().getDecorView(), TextView.class, "确定").performClick();

        // Confirming saves the weight to the server. The label and the cached user_info in prefs
        // then both show the new weight.
        waitFor(() -> server.userByPhone("13600000004").weight == 60);
        TextView weight = info.findViewById(R.id.tvWeight);
        waitFor(() -> weight.getText().toString().contains("60"));
        assertEquals(60, ((UserInfo) prefs().getObject("user_info")).getWeight());
    }

    private PersonalInfoActivity openAs(String phone) throws Exception {
        StubServer.User user = server.findOrCreateUser(phone);
        prefs().putString("token", server.newToken(user));
        prefs().putObject("user_info", new UserInfo());
        return Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
    }

    /** Runs the screen the activity started for a result and hands its result back. */
    private static Intent runForResult(PersonalInfoActivity info, Class<? extends Activity> screen, java.util.function.Consumer<Activity> use) throws Exception {
        // Takes the intent the activity started for a result and checks that it targets the
        // expected screen.
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The child screen is built from that same intent, so it sees the extras the parent sent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, started).setup();
        use.accept(controller.get());
        // The child must finish itself. Its result code and intent are then handed to the parent
        // as if the system had returned them.
        waitFor(controller.get()::isFinishing);
        Intent result = shadowOf(controller.get()).getResultIntent();
        shadowOf(info).receiveResult(started, shadowOf(controller.get()).getResultCode(), result);
        return result;
    }

    @Test
    public void aNicknameEditedOnItsOwnScreenIsSavedAndShown() throws Exception {
        PersonalInfoActivity info = openAs("13600000005");
        info.findViewById(R.id.rlNickName).performClick();
        // Typing a name and tapping the title's right button saves the name and finishes the edit
        // screen.
        runForResult(info, EditUserInfoActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.etUserInfo)).setText("新昵称");
            edit.findViewById(R.id.tvRightContent).performClick();
        });
        assertEquals("新昵称", server.userByPhone("13600000005").nickName);
        assertEquals("新昵称", ((TextView) info.findViewById(R.id.tvNickName)).getText().toString());
    }

    @Test
    public void aPickedPictureBecomesTheAvatar() throws Exception {
        PersonalInfoActivity info = openAs("13600000006");
        info.findViewById(R.id.rlPortrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPhoto).performClick();
        // Nothing is done in the picker: it finishes on its own. The wait below shows the picked
        // picture reaching the server as the user's portrait URL.
        runForResult(info, PictureSelectorActivity.class, picker -> {
        });
        waitFor(() -> server.userByPhone("13600000006").portraitUrl != null);
    }
}

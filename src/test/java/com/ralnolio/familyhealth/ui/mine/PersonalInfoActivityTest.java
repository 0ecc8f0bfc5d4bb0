package com.ralnolio.familyhealth.ui.mine;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class PersonalInfoActivityTest extends AppTestBase {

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
        prefs().putObject("user_info", new UserInfo());

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView nickName = info.findViewById(R.id.tvNickName);
        waitFor(() -> "阿华".contentEquals(nickName.getText()));

        info.findViewById(R.id.rlWeight).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = (NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class, null);
        wheel.setValue(60 - 20);
        find(picker.getWindow().getDecorView(), TextView.class, "确定").performClick();

        waitFor(() -> server.userByPhone("13600000004").weight == 60);
        TextView weight = info.findViewById(R.id.tvWeight);
        waitFor(() -> weight.getText().toString().contains("60"));
        assertEquals(60, ((UserInfo) prefs().getObject("user_info")).getWeight());
    }
}

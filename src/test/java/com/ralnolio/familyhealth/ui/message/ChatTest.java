/*
 * Robolectric tests of the service chat reached from a scheme page's consult button.
 * consultFromASchemePage opens the scheme web page, sends a contact call with the scheme's JSON
 * through the page's script bridge, then builds the chat activity from the intent that call
 * started. One test checks that the scheme card and a typed text show in the chat and in the
 * message tab's recent contacts. The other logs out, logs in as another account, and checks that
 * the new chat holds only that account's own scheme card.
 */
package com.ralnolio.familyhealth.ui.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.mine.SettingCentralActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {
    private static final String PHONE = "13700000020";

    /** A scheme page's 咨询: its script sends the scheme, then the chat with the service account opens. */
    private MyP2PMessageActivity consultFromASchemePage(String schemeTitle) throws InterruptedException {
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class,
                BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/h5/scheme", "方案")).setup().get();
        // The bridge call runs on the bridge thread, as it would from the page's script. The JSON
        // carries the service IM id and the scheme title and description.
        onBridgeThread(() -> bridge(web).contactService150("{\"code\":\"000\",\"data\":{\"imId\":\"fh_service_001\",\"schemeTitle\":\"" + schemeTitle + "\",\"schemeDesc\":\"低盐饮食\"}}"));
        Intent intent = shadowOf(web).getNextStartedActivity();
        MyP2PMessageActivity chat = Robolectric.buildActivity(MyP2PMessageActivity.class, intent).setup().get();
        // advance(0) runs the tasks already posted, so the sent card is on screen before
        // returning.
        advance(0);
        return chat;
    }

    @Test
    public void rightAfterLoginASchemeCardAndATextAreSentAndShowInRecentContacts() throws Exception {
        logInOnTheLoginScreen(PHONE);
        MyP2PMessageActivity chat = consultFromASchemePage("高血压调理");
        RecyclerView list = chat.findViewById(R.id.p2p_message_list);
        // The card text begins with "【方案】", then the title, a newline and the description.
        assertTrue(lastText(list).startsWith("【方案】高血压调理\n低盐饮食"));

        ((EditText) chat.findViewById(R.id.p2p_input)).setText("请问怎么预约");
        chat.findViewById(R.id.p2p_send).performClick();
        advance(0);
        assertEquals("请问怎么预约", lastText(list));

        // The main screens opened here are collected so close can destroy them once their requests
        // have answered.
        List<ActivityController<?>> opened = new ArrayList<>();
        NewMainActivity main = MessageTabTest.openMessageTab(opened);
        waitFor(() -> MessageTabTest.shows(main.getSupportFragmentManager().findFragmentByTag("message").getView(), "请问怎么预约"));
        MessageTabTest.close(opened);
    }

    @Test
    public void afterALogoutAnotherAccountSeesNoneOfTheFirstAccountsMessages() throws Exception {
        logInOnTheLoginScreen(PHONE);
        consultFromASchemePage("高血压调理");
        // Logging out goes through the settings screen's button, the same as a user would.
        Robolectric.buildActivity(SettingCentralActivity.class).setup().get().findViewById(R.id.btnLoginOut).performClick();

        logInOnTheLoginScreen("13700000021");
        RecyclerView list = consultFromASchemePage("糖尿病调理").findViewById(R.id.p2p_message_list);
        // A single item means none of the first account's messages carried over.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(lastText(list).startsWith("【方案】糖尿病调理"));
    }

    private static String lastText(RecyclerView list) {
        // Runs pending tasks first, then reads the last laid-out row, which is the newest message.
        advance(0);
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.p2p_item_content)).getText().toString();
    }
}

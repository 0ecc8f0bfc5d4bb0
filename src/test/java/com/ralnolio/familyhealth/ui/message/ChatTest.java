package com.ralnolio.familyhealth.ui.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;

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

    @Test
    public void rightAfterLoginASchemeCardAndATextAreSentAndShowInRecentContacts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        login.findViewById(R.id.tvGetCode).performClick();
        waitFor(() -> server.lastCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.etCode)).setText(server.lastCode(PHONE));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);

        // 方案页的“咨询”：先发方案，再打开与客服的会话
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class,
                BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/h5/scheme", "方案")).setup().get();
        BaseWebViewActivity.AndroidtoJs bridge = (BaseWebViewActivity.AndroidtoJs)
                shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("android");
        bridge.contactService150("{\"code\":\"000\",\"data\":{\"imId\":\"fh_service_001\",\"schemeTitle\":\"高血压调理\",\"schemeDesc\":\"低盐饮食\"}}");
        advance(0);
        Intent intent = shadowOf(web).getNextStartedActivity();
        MyP2PMessageActivity chat = Robolectric.buildActivity(MyP2PMessageActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.p2p_message_list);
        assertTrue(lastText(list).startsWith("【方案】高血压调理\n低盐饮食"));

        ((EditText) chat.findViewById(R.id.p2p_input)).setText("请问怎么预约");
        chat.findViewById(R.id.p2p_send).performClick();
        advance(0);
        assertEquals("请问怎么预约", lastText(list));

        List<ActivityController<?>> opened = new ArrayList<>();
        NewMainActivity main = MessageTabTest.openMessageTab(opened);
        waitFor(() -> MessageTabTest.shows(main.getSupportFragmentManager().findFragmentByTag("message").getView(), "请问怎么预约"));
        opened.get(0).pause().stop().destroy();
    }

    private static String lastText(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.p2p_item_content)).getText().toString();
    }
}

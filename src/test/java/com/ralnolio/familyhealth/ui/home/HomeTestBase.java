/*
 * Base for the home tests: logging in remembers the user in me, and the relatives, bindings and
 * uploads are made with the app's own InterfaceAPI requests against the stub server. call turns
 * each callback request into a blocking step. openHome returns only once the home fragment has
 * loaded its device card. started checks which activity a tap launched and hands back its intent,
 * so the tests can read extras or build that activity.
 */
package com.ralnolio.familyhealth.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FamilyCircleInfo;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.NewMainActivity;

import org.robolectric.Robolectric;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Logs in, sets devices and family up through the app's own requests, opens the home tab. */
abstract class HomeTestBase extends AppTestBase {
    /**
     * The user of the latest loginAs. Tests use its id and IM credentials.
     */
    protected StubServer.User me;

    @Override
    protected StubServer.User loginAs(String phone) {
        return me = super.loginAs(phone);
    }

    /**
     * Stores the response on success and on failure alike, so a failed request returns its
     * response instead of blocking waitFor forever. The one-slot array lets the anonymous callback
     * write a result the enclosing method can read.
     */
    protected static JsonResponse call(Consumer<ReqCallBack> request) throws Exception {
        JsonResponse[] result = new JsonResponse[1];
        request.accept(new ReqCallBack() {
            public void onReqSuccess(JsonResponse r) {
                result[0] = r;
            }

            public void onReqFailed(JsonResponse r, String msg) {
                result[0] = r;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** A family circle of mine that these people have joined. */
    protected void addRelatives(String... phones) throws Exception {
        // The circle is created under the current token, which is saved so each relative's switch
        // can be undone.
        String familyId = call(cb -> InterfaceAPI.getInstance().createFamilyCircle("我家", cb))
                .getData(FamilyCircleInfo.class).getFamilyId();
        String token = prefs().getString("token");
        for (String phone : phones) {
            // findOrCreateUser makes sure the invited phone exists on the server before the
            // invite.
            call(cb -> InterfaceAPI.getInstance().inviteJoinFamily(server.findOrCreateUser(phone).phone, "", familyId, cb));
            // the relative agrees on their notification
            prefs().putString("token", server.newToken(server.userByPhone(phone)));
            // Takes the relative's first notification as the invite. Status 1 is the value sent to
            // agree, and the owner's token is restored afterwards.
            int notice = call(cb -> InterfaceAPI.getInstance().getNotificationList(1, 10, cb)).getData(JsonObject.class)
                    .getAsJsonArray("dataList").get(0).getAsJsonObject().get("receiverId").getAsInt();
            call(cb -> InterfaceAPI.getInstance().updateNotificationStatus(notice, 1, cb));
            prefs().putString("token", token);
        }
    }

    protected NewMainActivity openHome() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The device card becoming visible marks the end of the home load. settle then drains what
        // is left.
        waitFor(() -> home(main).findViewById(R.id.vgDeviceView).getVisibility() == View.VISIBLE);
        settle();
        return main;
    }

    protected static View home(NewMainActivity main) {
        // The home fragment is looked up by its "home" tag, and its root view is returned.
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    protected static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the oldest recorded launch, so each call checks the next
        // tap's activity in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

/*
 * Walks the family circle screens end to end in Robolectric. It covers opening a circle from the
 * mine grid, refusing bad names, the creator's and a member's views of a circle, applying and
 * inviting, circle settings, and a member's profile and remark. Server state is arranged with the
 * login, createCircle, join and call helpers, and screens act as whichever user logged in last.
 * Each step opens the next screen from the intent the previous one started, checked by started(),
 * so a test follows the chain of screens a user would. Results are read both from the views and
 * from server calls.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnolio.familyhealth.FamilyTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.mine.ImageViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FamilyCircleTest extends FamilyTestBase {

    /**
     * Builds the screen with the given intent and runs it through to resumed.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent the activity started last, checked to be for the screen. */
    private static Intent started(Activity from, Class<?> screen) {
        // Pops the last started intent from the shadow, so each call consumes one start. The
        // assertion fails if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads the text of a TextView found by id within the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewUserOpensACircleFromTheMineGridAndInvitesLater() throws Exception {
        login("13800000001", "小王");
        // Index 3 opens the mine tab, whose fragment carries the "mine" tag.
        NewMainActivity main = open(NewMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 3));
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.rvMineGrid);
        // The grid loads five entries, and the circle entry sits at position 3.
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        // Running the clock 50 ms lets the grid lay out, so a view holder exists for position 3.
        advance(50);
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rlMenu).performClick();
        MyFamilyCircleActivity circles = open(MyFamilyCircleActivity.class, started(main, MyFamilyCircleActivity.class));
        // A user with no circles is shown the open-circle panel.
        waitFor(() -> circles.findViewById(R.id.rlOpenFamily).getVisibility() == View.VISIBLE);

        circles.findViewById(R.id.btnOpenFamily).performClick();
        OpenFamilyCircleActivity openScreen = open(OpenFamilyCircleActivity.class, started(circles, OpenFamilyCircleActivity.class));
        openScreen.findViewById(R.id.btnCreateFamilyCircle).performClick();
        CreateFamilyCircleActivity create = open(CreateFamilyCircleActivity.class, started(openScreen, CreateFamilyCircleActivity.class));
        ((EditText) create.findViewById(R.id.etFamilyName)).setText("王家");
        create.findViewById(R.id.btnCreateFamilyCircle).performClick();
        // Creating finishes both the create screen and the open screen before it, and starts the
        // success screen from the create screen.
        waitFor(create::isFinishing);
        assertTrue(openScreen.isFinishing());

        CreateFamilySucceedActivity succeed = open(CreateFamilySucceedActivity.class, started(create, CreateFamilySucceedActivity.class));
        // Choosing not to invite now simply closes the success screen.
        succeed.findViewById(R.id.tvNoInvite).performClick();
        assertTrue(succeed.isFinishing());
        // The list reloads on the FamilyCircleEvent that creating posted
        waitFor(() -> circles.items.size() == 1);
        assertEquals("王家", text(row(circles.recyclerView, 0), R.id.tvFamilyName));
        // Once a circle exists, the open-circle panel is hidden.
        assertEquals(View.GONE, circles.findViewById(R.id.rlOpenFamily).getVisibility());
    }

    @Test
    public void anEmptyOrBadCircleNameIsRefusedWithoutARequest() throws Exception {
        String token = login("13800000002", "小王");
        // An empty intent is enough here, because the name checks run before any request.
        CreateFamilyCircleActivity create = open(CreateFamilyCircleActivity.class, new Intent());
        create.findViewById(R.id.btnCreateFamilyCircle).performClick();
        // An empty name gets its own toast.
        assertEquals("请输入家庭圈名称", ShadowToast.getTextOfLatestToast());
        advance(600);
        ((EditText) create.findViewById(R.id.etFamilyName)).setText("王家!");
        create.findViewById(R.id.btnCreateFamilyCircle).performClick();
        assertEquals(create.getString(R.string.intput_family_name), ShadowToast.getTextOfLatestToast());
        // The server still has no circle, so neither attempt reached it.
        assertEquals(0, call(token, "/family/list").get("total").getAsInt());
    }

    @Test
    public void theCreatorSeesTheMembersAndOpensProfileSettingsInviteAndAdd() throws Exception {
        String owner = login("13800000003", "小王");
        String familyId = createCircle(owner, "王家");
        // 小李 joins with an empty remark, making a circle of two.
        join(owner, familyId, "13800000004", login("13800000004", "小李"), "");
        // The owner logs back in so the list is opened as the creator.
        login("13800000003", "小王");
        MyFamilyCircleActivity circles = open(MyFamilyCircleActivity.class, new Intent());
        waitFor(() -> circles.items.size() == 1);
        View card = row(circles.recyclerView, 0);
        // The card shows the circle ID, and for the creator its main button reads as invite.
        assertEquals("ID: " + familyId, text(card, R.id.tvFamilyId));
        assertEquals(circles.getString(R.string.invite_family_member), text(card, R.id.btnFamily));
        RecyclerView members = card.findViewById(R.id.rvFamilyMember);
        advance(50);
        // Position 1 in the member strip is the member who joined.
        View member = members.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("小李", text(member, R.id.tvMemberName));
        member.performClick();
        // Tapping a member opens their profile with a positive familyUserId.
        assertTrue(started(circles, FamilyInfoActivity.class).getIntExtra("familyUserId", 0) > 0);
        card.findViewById(R.id.tvFamilySet).performClick();
        // Both the settings and invite buttons pass the circle's id as a string extra.
        assertEquals(familyId, started(circles, FamilySetActivity.class).getStringExtra("familyId"));
        card.findViewById(R.id.btnFamily).performClick();
        assertEquals(familyId, started(circles, InvateJoinFamilyActivity.class).getStringExtra("familyId"));
        // The title's right button shows a dialog, and its join entry opens the apply-by-id
        // screen.
        circles.findViewById(R.id.tvRightContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvJoinFamily).performClick();
        started(circles, ApplyJoinFamilyActivity.class);
    }

    @Test
    public void aMemberQuitsAfterConfirming() throws Exception {
        String owner = login("13800000005", "小王");
        String familyId = createCircle(owner, "王家");
        String member = login("13800000006", "小李");
        // The member logged in last, so the list below is the member's.
        join(owner, familyId, "13800000006", member, "");
        MyFamilyCircleActivity circles = open(MyFamilyCircleActivity.class, new Intent());
        waitFor(() -> circles.items.size() == 1);
        View exit = row(circles.recyclerView, 0).findViewById(R.id.btnFamily);
        // For a member, the same card button reads as exit instead of invite.
        assertEquals(circles.getString(R.string.exit_family), ((TextView) exit).getText().toString());
        exit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // After the confirm dialog, the list empties and the server shows the member in no circle.
        waitFor(() -> circles.items.isEmpty());
        assertEquals(0, call(member, "/family/list").get("total").getAsInt());
    }

    @Test
    public void applyingByIdWaitsForTheOwnerWhoIsNotified() throws Exception {
        String owner = login("13800000007", "小王");
        String familyId = createCircle(owner, "王家");
        // The applicant logs in last, so the application goes out in that user's name.
        login("13800000008", "小李");
        ApplyJoinFamilyActivity apply = open(ApplyJoinFamilyActivity.class, new Intent());
        ((EditText) apply.findViewById(R.id.etFamilyId)).setText(familyId);
        apply.findViewById(R.id.btnSendApply).performClick();
        // A valid ID gets the awaiting-review dialog, and its yes button closes the screen.
        waitFor(() -> apply.getString(R.string.apply_join_family_audit).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(apply.isFinishing());
        // Once the application is sent, the owner's newest notice has code 1170.
        JsonObject notice = call(owner, "/notice/list").getAsJsonArray("dataList").get(0).getAsJsonObject();
        assertEquals(1170, notice.get("code").getAsInt());
    }

    @Test
    public void theServersHintIsShownOn010AndABadPhoneIsRefused() throws Exception {
        String owner = login("13800000009", "小王");
        String familyId = createCircle(owner, "王家");
        ApplyJoinFamilyActivity apply = open(ApplyJoinFamilyActivity.class, new Intent());
        ((EditText) apply.findViewById(R.id.etFamilyId)).setText("1");
        apply.findViewById(R.id.btnSendApply).performClick();
        waitFor(() -> "家庭圈不存在\n请确认家庭圈ID是否正确".equals(dialogTitle()));

        InvateJoinFamilyActivity invite = open(InvateJoinFamilyActivity.class, new Intent().putExtra("familyId", familyId));
        EditText phone = invite.findViewById(R.id.etFamilyName);
        // A seven-digit number is refused locally with a toast.
        phone.setText("1380000");
        invite.findViewById(R.id.btnSendInvite).performClick();
        assertEquals(invite.getString(R.string.input_right_phone_number), ShadowToast.getTextOfLatestToast());
        advance(600);
        phone.setText("13800000010");
        invite.findViewById(R.id.btnSendInvite).performClick();
        // An eleven-digit number with no account gets a dialog from the server.
        waitFor(() -> dialogTitle().startsWith("该手机号还未注册"));
    }

    @Test
    public void settingsRenameInviteRemoveAndDismiss() throws Exception {
        String owner = login("13800000011", "小王");
        String familyId = createCircle(owner, "王家");
        join(owner, familyId, "13800000012", login("13800000012", "小李"), "");
        // 小张 is registered but not in the circle, so inviting that number later reaches the
        // send-notification dialog.
        login("13800000013", "小张");
        login("13800000011", "小王");
        Intent intent = new Intent().putExtra("familyId", familyId);
        FamilySetActivity settings = open(FamilySetActivity.class, intent);
        // The two rows are the owner and 小李.
        waitFor(() -> settings.items.size() == 2);

        settings.findViewById(R.id.rlFamily).performClick();
        // Rename is started for a result, and its intent is taken from the shadow to build the
        // screen.
        FamilyNameSetActivity rename = open(FamilyNameSetActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent);
        EditText name = rename.findViewById(R.id.etFamilyName);
        // The rename field starts with the circle's current name.
        assertEquals("王家", name.getText().toString());
        name.setText("李家");
        rename.findViewById(R.id.tvRightContent).performClick();
        waitFor(rename::isFinishing);
        // The result is handed back by hand, and that is what updates the name shown on settings.
        shadowOf(settings).receiveResult(shadowOf(settings).peekNextStartedActivity(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("李家", text(settings.getWindow().getDecorView(), R.id.tvFamilyName));
        assertEquals("李家", call(owner, "/family/info", "familyId", familyId).get("familyName").getAsString());

        // Row 1 is the member. Removing after confirming leaves only the owner, both on screen and
        // on the server.
        row(settings.recyclerView, 1).findViewById(R.id.ivRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> settings.items.size() == 1);
        assertEquals(1, call(owner, "/family/info", "familyId", familyId).getAsJsonArray("familyUserList").size());

        settings.findViewById(R.id.btnInviteFamilyCircle).performClick();
        InvateJoinFamilyActivity invite = open(InvateJoinFamilyActivity.class, started(settings, InvateJoinFamilyActivity.class));
        ((EditText) invite.findViewById(R.id.etFamilyName)).setText("13800000013");
        ((EditText) invite.findViewById(R.id.etSetRemark)).setText("弟弟");
        // The invite carries a remark. The confirmation dialog's yes closes both the invite and
        // the settings screens.
        invite.findViewById(R.id.btnSendInvite).performClick();
        waitFor(() -> invite.getString(R.string.dialog_send_notification).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(invite.isFinishing() && settings.isFinishing());

        // Settings are reopened with the same intent, since the first settings screen has
        // finished.
        FamilySetActivity again = open(FamilySetActivity.class, intent);
        waitFor(() -> again.items.size() == 1);
        again.findViewById(R.id.tvDismissFamily).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Dismissing finishes the screen and leaves the owner with no circles.
        waitFor(again::isFinishing);
        assertEquals(0, call(owner, "/family/list").get("total").getAsInt());
    }

    @Test
    public void aMembersProfileOpensThePortraitAndTakesASuggestedRemark() throws Exception {
        String owner = login("13800000014", "小王");
        String familyId = createCircle(owner, "王家");
        // The remark 老李 is set when 小李 joins, and the remark screen starts with it.
        join(owner, familyId, "13800000015", login("13800000015", "小李"), "老李");
        // The portrait URL is set on the server's user directly, pointing at the server's static
        // path.
        server.userByPhone("13800000015").portraitUrl = server.baseUrl() + "/static/li.png";
        login("13800000014", "小王");
        // Index 1 of the circle's users is the member, whose id opens the profile.
        int memberId = call(owner, "/family/info", "familyId", familyId).getAsJsonArray("familyUserList").get(1).getAsJsonObject().get("id").getAsInt();
        FamilyInfoActivity info = open(FamilyInfoActivity.class, new Intent().putExtra("familyUserId", memberId));
        View page = info.getWindow().getDecorView();
        waitFor(() -> "小李".equals(text(page, R.id.tvFamilyNickName)));
        assertEquals("13800000015", text(page, R.id.tvFamilyPhone));

        info.findViewById(R.id.ivFamilyPortrait).performClick();
        // Tapping the portrait opens the image viewer with the portrait URL.
        assertTrue(started(info, ImageViewActivity.class).getStringExtra("url").endsWith("/static/li.png"));
        info.findViewById(R.id.tvFamilySetRemark).performClick();
        FamilySetRemarkActivity remark = open(FamilySetRemarkActivity.class, started(info, FamilySetRemarkActivity.class));
        EditText input = remark.findViewById(R.id.etFamilyRemark);
        assertEquals("老李", input.getText().toString());
        // Suggested remarks load after the screen opens, and tapping the first copies it into the
        // input.
        waitFor(() -> remark.items.size() > 0);
        row(remark.recyclerView, 0).findViewById(R.id.tvRemark).performClick();
        assertEquals(remark.items.get(0), input.getText().toString());
        // Saving finishes the remark screen, after which the profile and the server both show the
        // chosen remark.
        remark.findViewById(R.id.tvRightContent).performClick();
        waitFor(remark::isFinishing);
        assertEquals(remark.items.get(0), text(page, R.id.tvFamilyRemark));
        assertEquals(remark.items.get(0), call(owner, "/family/userInfo", "familyUserId", memberId).get("remark").getAsString());
        // 再次设置备注：显示刚保存的备注
        info.findViewById(R.id.tvFamilySetRemark).performClick();
        FamilySetRemarkActivity again = open(FamilySetRemarkActivity.class, started(info, FamilySetRemarkActivity.class));
        assertEquals(remark.items.get(0), ((EditText) again.findViewById(R.id.etFamilyRemark)).getText().toString());
    }
}

package com.ralnolio.familyhealth;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * Family circles and notifications: users of the server stand-in, and calls made as another user
 * straight to the server (the other phone), so each test starts from the state it needs.
 */
public abstract class FamilyTestBase extends AppTestBase {

    /** Logs the app in as the phone's user (made on first use) and returns the token. */
    protected String login(String phone, String nickName) {
        loginAs(phone).nickName = nickName;
        return prefs().getString("token");
    }

    /** A successful answer's data from the server for the token's user; params are name, value... */
    protected JsonObject call(String token, String path, Object... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path + "?" + query).openConnection();
        connection.setRequestProperty("token", token);
        JsonObject body = new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(body.toString(), "000", body.get("code").getAsString());
        return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
    }

    /** Creates a circle as the token's user and returns its id. */
    protected String createCircle(String token, String name) throws Exception {
        return call(token, "/family/create", "familyName", name).get("familyId").getAsString();
    }

    /** The member joins by the owner's invitation (with a remark), accepted on their notification. */
    protected void join(String ownerToken, String familyId, String memberPhone, String memberToken, String remark) throws Exception {
        call(ownerToken, "/family/invite", "phone", memberPhone, "remark", remark, "familyId", familyId);
        int receiverId = call(memberToken, "/notice/list").getAsJsonArray("dataList").get(0).getAsJsonObject().get("receiverId").getAsInt();
        call(memberToken, "/notice/status", "receiverId", receiverId, "status", 1);
    }

    /** The row at the position of the app's items (the list's refresh header comes first). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position + 1);
        advance(50);
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    /** The title of the tips dialog shown last, or "" while another dialog (or none) is the last. */
    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.title);
        return title == null ? "" : title.getText().toString();
    }
}

/*
 * Shared setup and helpers for the order and refund screen tests, all run under Robolectric
 * against the stub server from AppTestBase. Before each test a user is found or created for a
 * fixed phone, given 1000 integral, and a new token for it is stored in preferences. After each
 * test the pay gateway goes back to unpaid. The helpers turn asynchronous InterfaceAPI calls into
 * blocking ones (call, order, pay, detail), send requests to seller-side URLs, open activities,
 * and read what they start or show.
 */
package com.ralnolio.familyhealth.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.CreateShopOrderInfo;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.server.PayGateway;
import com.ralnolio.familyhealth.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user with 1000 壹豆. */
public abstract class OrderTestBase extends AppTestBase {
    /**
     * The app's shared API instance, used to set up server state and to check it after screen
     * actions.
     */
    protected static final InterfaceAPI API = InterfaceAPI.getInstance();

    @Before
    public void login() {
        // The same phone is used every time, so the server keeps one user, and its integral is set
        // back to 1000 for each test.
        StubServer.User user = server.findOrCreateUser("13800000014");
        user.integral = 1000;
        // A new token is issued for this user and saved under "token", so the screens act as this
        // logged-in user.
        prefs().putString("token", server.newToken(user));
    }

    @After
    public void unpaid() {
        // Tests that switch the gateway to paid rely on this to leave it unpaid for the next test.
        PayGateway.setPaid(false);
    }

    /** Runs an InterfaceAPI call and waits for the answer. */
    protected static JsonResponse call(Consumer<ReqCallBack> request) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand its result to this thread; failures
        // are stored as well, so callers can check error codes such as "005" or "010".
        JsonResponse[] answer = new JsonResponse[1];
        request.accept(new ReqCallBack<String>() {
            public void onReqSuccess(JsonResponse result) {
                answer[0] = result;
            }

            public void onReqFailed(JsonResponse result, String errorMsg) {
                answer[0] = result;
            }
        });
        // Polls until either callback has stored a result; if a callback passes null, the slot
        // stays empty and polling goes on.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * The id key differs by API: the cart takes "goodsId" and createShopOrder takes "goodId"; both
     * use "buyNum" for the count.
     */
    protected static HashMap<String, Object> goods(String idKey, int id, int num) {
        HashMap<String, Object> goods = new HashMap<>();
        goods.put(idKey, id);
        goods.put("buyNum", num);
        return goods;
    }

    protected static OrderDetailInfo order(int goodsId, int num) throws InterruptedException {
        // Creates a one-goods order with a fixed receiver, then reads the first created order back
        // through detail, so callers get the server's full view including the order number.
        CreateShopOrderInfo created = call(cb -> API.createShopOrder("张三", "13800000000", "北京", 0,
                Collections.singletonList(goods("goodId", goodsId, num)), cb)).getData(CreateShopOrderInfo.class);
        return detail(created.getOrders().get(0).getId());
    }

    /** The order once paid at the gateway. */
    protected static OrderDetailInfo pay(OrderDetailInfo order) throws InterruptedException {
        // Paid is on only around the payment query, which lets the server record the payment, and
        // is switched off again so later steps see the default.
        PayGateway.setPaid(true);
        call(cb -> API.queryPayResult(order.getOrderNo(), cb));
        PayGateway.setPaid(false);
        return detail(order.getId());
    }

    protected static OrderDetailInfo detail(int orderId) throws InterruptedException {
        return call(cb -> API.getOrderDetail(orderId, cb)).getData(OrderDetailInfo.class);
    }

    /** The seller's back office (no app screen), e.g. "/seller/order/ship?orderId=1001". */
    protected void seller(String pathAndQuery) throws Exception {
        // Opening and closing the stream is enough to send the GET; the body is never read.
        new URL(server.baseUrl() + pathAndQuery).openStream().close();
    }

    protected static Intent intent(Class<?> screen, String key, int value) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    protected static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Consumes the next started intent and fails the test if it targets another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The success page opens 500 ms after the payment. */
    protected static boolean startedLater(Activity from) {
        // Each call moves the clock 100 ms; inside waitFor it keeps advancing until the 500 ms
        // delay has passed. peek leaves the intent in place for started to consume.
        advance(100);
        return shadowOf(from).peekNextStartedActivity() != null;
    }

    protected static String text(Object root, int id) {
        // Accepts an activity or a view; for an activity the search starts from its window's decor
        // view.
        View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

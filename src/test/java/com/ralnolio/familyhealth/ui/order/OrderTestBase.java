package com.ralnolio.familyhealth.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

/**
 * A logged-in user with 1000 壹豆; orders made through the app's own InterfaceAPI.
 */
public abstract class OrderTestBase extends AppTestBase {
    protected StubServer.User user;

    @Before
    public void login() {
        user = server.findOrCreateUser("13800000014");
        user.integral = 1000;
        prefs().putString("token", server.newToken(user));
        prefs().putString("userId", String.valueOf(user.id));
    }

    @After
    public void unpaid() {
        PayGateway.setPaid(false);
    }

    /** Runs an InterfaceAPI call and waits for its answer. */
    protected static JsonResponse call(Consumer<ReqCallBack> request) throws InterruptedException {
        JsonResponse[] answer = new JsonResponse[1];
        request.accept(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                answer[0] = result;
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** An unpaid order of num × goodsId, as the server now shows it. */
    protected static OrderDetailInfo order(int goodsId, int num) throws InterruptedException {
        HashMap<String, Object> goods = new HashMap<>();
        goods.put("goodId", goodsId);
        goods.put("buyNum", num);
        CreateShopOrderInfo created = call(cb -> InterfaceAPI.getInstance().createShopOrder("张三", "13800000000",
                "北京市朝阳区", 0, Collections.singletonList(goods), cb)).getData(CreateShopOrderInfo.class);
        return detail(created.getOrders().get(0).getId());
    }

    /** The order paid at the gateway, as the app would find when asking for the result. */
    protected static OrderDetailInfo pay(OrderDetailInfo order) throws InterruptedException {
        PayGateway.setPaid(true);
        call(cb -> InterfaceAPI.getInstance().queryPayResult(order.getOrderNo(), cb));
        PayGateway.setPaid(false);
        return detail(order.getId());
    }

    protected static OrderDetailInfo detail(int orderId) throws InterruptedException {
        return call(cb -> InterfaceAPI.getInstance().getOrderDetail(orderId, cb)).getData(OrderDetailInfo.class);
    }

    /** The seller's back office (no app screen): e.g. "/seller/order/ship?orderId=1001". */
    protected void seller(String pathAndQuery) throws Exception {
        new URL(server.baseUrl() + pathAndQuery).openStream().close();
    }

    protected static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a view of the dialog shown last. */
    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The screen this one started next, checked by class. */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}

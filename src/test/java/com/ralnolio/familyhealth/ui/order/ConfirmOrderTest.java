package com.ralnolio.familyhealth.ui.order;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.server.PayGateway;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.widget.dialog.PayWaySelectDialog;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmOrderTest extends OrderTestBase {

    /** The JS bridge of a web page of the shop. */
    private static BaseWebViewActivity.AndroidtoJs webPage(Intent intent) {
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        return (BaseWebViewActivity.AndroidtoJs) shadowOf((WebView) web.findViewById(R.id.web_view)).getJavascriptInterface("android");
    }

    /** The confirm screen a goods page opens for {goodId, goodNum}. */
    private ConfirmOrderActivity buyFromWebPage(boolean mall, int goodId, int num) throws Exception {
        BaseWebViewActivity.AndroidtoJs js = webPage(BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/h5/goods/" + goodId, ""));
        String info = "{\"code\":\"000\",\"data\":{\"shoppingMall\":" + mall + ",\"goodId\":" + goodId + ",\"goodNum\":" + num + "}}";
        if (mall) {
            js.confirmOrder(info);
        } else {
            js.buyService(info);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.tvTotalAmount).length() > 0 && text(confirm.getWindow().getDecorView(), R.id.tvReceiver).length() > 0);
        return confirm;
    }

    @Test
    public void aGoodsPageOrderStaysUnpaidAndPayLaterOpensIt() throws Exception {
        ConfirmOrderActivity confirm = buyFromWebPage(true, 102, 2);
        View page = confirm.getWindow().getDecorView();
        assertEquals("智能手环", text(page, R.id.tvGoodsName));
        assertEquals("x2", text(page, R.id.tvQuantity));
        assertEquals("￥528.00", text(page, R.id.tvTotalAmount));
        assertEquals("科技园路1号", text(page, R.id.tvReceiverAddr).substring(9));

        // 另选地址：地址页通过 JS 回传
        confirm.findViewById(R.id.rlReceiverInfo).performClick();
        webPage(shadowOf(confirm).getNextStartedActivity()).receiveAddress(
                "{\"code\":\"000\",\"data\":{\"receiver\":\"李四\",\"mobile\":\"13900000000\",\"area\":\"北京市\",\"address\":\"长安街1号\"}}");
        assertEquals("北京市长安街1号", text(page, R.id.tvReceiverAddr));

        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWaySelectDialog);
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        clickInDialog(R.id.no);
        int orderId = started(confirm, OrderDetailsActivity.class).getIntExtra("orderId", 0);
        assertEquals(0, detail(orderId).getStatus());
        assertEquals("李四", detail(orderId).getReceiverName());
    }

    @Test
    public void aPaidCartCheckoutOfTwoShopsShowsThePaidOrders() throws Exception {
        HashMap<String, Object> band = new HashMap<>();
        band.put("goodsId", 102);
        band.put("buyNum", 1);
        HashMap<String, Object> vitamins = new HashMap<>();
        vitamins.put("goodsId", 201);
        vitamins.put("buyNum", 2);
        call(cb -> InterfaceAPI.getInstance().addGoodsToShoppingCart(Arrays.asList(band, vitamins), cb));
        ConfirmOrderActivity confirm = cartCheckout(102, 201);
        ViewGroup groups = confirm.findViewById(R.id.vgGoodsInfo);
        waitFor(() -> groups.getChildCount() == 2 && text(confirm.getWindow().getDecorView(), R.id.tvReceiver).length() > 0);

        PayGateway.setPaid(true);
        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWaySelectDialog);
        clickInDialog(R.id.cbAliPay);
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> pendingSuccess(confirm));
        Intent succeed = started(confirm, PaySucceedActivity.class);
        assertTrue(succeed.getBooleanExtra("is_more_order", false));
        assertEquals("ALIPAY_MOBILE", prefs().getString("pay_way", ""));
        assertEquals(2, detail(1001).getStatus());
        assertEquals(2, detail(1002).getStatus());
    }

    /** The confirm screen the cart opens for the selected goods. */
    private static ConfirmOrderActivity cartCheckout(int... goodsIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("goods_ids", goodsIds);
        return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
    }

    private static boolean pendingSuccess(ConfirmOrderActivity confirm) {
        advance(100);
        return shadowOf(confirm).peekNextStartedActivity() != null;
    }

    @Test
    public void aFreeServiceOrderGoesStraightToSuccess() throws Exception {
        ConfirmOrderActivity confirm = buyFromWebPage(false, 302, 1);
        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> pendingSuccess(confirm));
        Intent succeed = started(confirm, PaySucceedActivity.class);
        assertEquals(4, detail(succeed.getIntExtra("orderId", 0)).getStatus());
        assertEquals(500, user.integral);
    }

    @Test
    public void goodsThatChangedShowTheServersTipOnTheirRow() throws Exception {
        HashMap<String, Object> thermometer = new HashMap<>();
        thermometer.put("goodsId", 103);
        thermometer.put("buyNum", 2);
        HashMap<String, Object> band = new HashMap<>();
        band.put("goodsId", 102);
        band.put("buyNum", 1);
        call(cb -> InterfaceAPI.getInstance().addGoodsToShoppingCart(Arrays.asList(band, thermometer), cb));
        ConfirmOrderActivity confirm = cartCheckout(102, 103);
        ViewGroup groups = confirm.findViewById(R.id.vgGoodsInfo);
        waitFor(() -> groups.getChildCount() == 1);
        order(103, 2); // 另一笔订单买走了库存，只剩 1 件

        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        View thermometerRow = groups.findViewWithTag(103);
        waitFor(() -> thermometerRow.findViewById(R.id.tvGoodsTips).getVisibility() == View.VISIBLE);
        assertEquals("商品库存不足，当前库存仅剩1件", text(thermometerRow, R.id.tvGoodsTips));
        assertEquals(View.GONE, groups.findViewWithTag(102).findViewById(R.id.tvGoodsTips).getVisibility());
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof PayWaySelectDialog));
    }
}

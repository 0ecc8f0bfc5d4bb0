/*
 * Drives ConfirmOrderActivity under Robolectric against the base class's stub server, reaching it
 * either from a web page's JS bridge or from the cart. Every test gets the screen through
 * buyFromWebPage or cartCheckout. Both go through loaded, so assertions only run once the total
 * and the receiver are shown. A submit then passes through the pay-way and tips dialogs. Results
 * are checked on the next started activity and by reading the order back from the server with
 * detail.
 */
package com.ralnolio.familyhealth.ui.order;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.server.PayGateway;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.widget.dialog.PayWaySelectDialog;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmOrderTest extends OrderTestBase {

    /** The JS bridge of a shop web page. */
    private static BaseWebViewActivity.AndroidtoJs webPage(Intent intent) {
        // Sets up the web activity and returns its bridge object, so a test can call the page's
        // script entry points directly.
        return bridge(open(BaseWebViewActivity.class, intent));
    }

    /** The confirm screen a goods (mall) or service page opens. */
    private ConfirmOrderActivity buyFromWebPage(boolean mall, int goodId, int num) throws Exception {
        BaseWebViewActivity.AndroidtoJs js = webPage(BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/h5/goods/" + goodId, ""));
        // Builds the bridge payload in the code "000" envelope; for example mall=true, goodId=102,
        // num=2 gives {"code":"000","data":{"shoppingMall":true,"goodId":102,"goodNum":2}}.
        String info = "{\"code\":\"000\",\"data\":{\"shoppingMall\":" + mall + ",\"goodId\":" + goodId + ",\"goodNum\":" + num + "}}";
        // Mall goods go through confirmOrder and services through buyService, each run on the
        // bridge thread the way page script would call it.
        onBridgeThread(mall ? () -> js.confirmOrder(info) : () -> js.buyService(info));
        // The confirm screen is started through the application, so its intent is taken from the
        // application's shadow rather than from the web activity.
        return loaded(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The confirm screen the cart opens. */
    private static ConfirmOrderActivity cartCheckout(int... goodsIds) throws Exception {
        // The goods ids travel as an int array extra under "goods_ids"; the tests first put those
        // goods into the cart through the API.
        return loaded(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("goods_ids", goodsIds));
    }

    private static ConfirmOrderActivity loaded(Intent intent) throws Exception {
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, intent);
        // The total and receiver are filled in asynchronously, so asserting before both have text
        // would read empty views.
        waitFor(() -> text(confirm, R.id.tvTotalAmount).length() > 0 && text(confirm, R.id.tvReceiver).length() > 0);
        return confirm;
    }

    @Test
    public void aGoodsPageOrderAtAChosenAddressStaysUnpaidAndGivingUpOpensIt() throws Exception {
        ConfirmOrderActivity confirm = buyFromWebPage(true, 102, 2);
        assertEquals("智能手环", text(confirm, R.id.tvGoodsName));
        assertEquals("￥528.00", text(confirm, R.id.tvTotalAmount));
        assertEquals("广东省深圳市南山区科技园路1号", text(confirm, R.id.tvReceiverAddr));

        // Tapping the receiver block opens the address web page; its bridge posts the chosen
        // address back, and the screen shows area and address joined with no separator.
        confirm.findViewById(R.id.rlReceiverInfo).performClick();
        BaseWebViewActivity.AndroidtoJs addressPage = webPage(shadowOf(confirm).getNextStartedActivity());
        onBridgeThread(() -> addressPage.receiveAddress(
                "{\"code\":\"000\",\"data\":{\"receiver\":\"李四\",\"mobile\":\"13900000000\",\"area\":\"北京市\",\"address\":\"长安街1号\"}}"));
        assertEquals("北京市长安街1号", text(confirm, R.id.tvReceiverAddr));

        // The gateway is unpaid here because the base class resets it after every test, so paying
        // ends in the tips dialog instead of success.
        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWaySelectDialog);
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        clickInDialog(R.id.yes); // 继续支付，再放弃
        clickInDialog(R.id.ivClose);
        clickInDialog(R.id.no);
        // Giving up ends on OrderDetailsActivity; its orderId extra is used to read the saved
        // order back, which keeps the receiver chosen on the address page.
        int orderId = started(confirm, OrderDetailsActivity.class).getIntExtra("orderId", 0);
        assertEquals(0, detail(orderId).getStatus());
        assertEquals("李四", detail(orderId).getReceiverName());
    }

    @Test
    public void aPaidCartCheckoutOverTwoShopsOpensTheSuccessPage() throws Exception {
        call(cb -> API.addGoodsToShoppingCart(Arrays.asList(goods("goodsId", 102, 1), goods("goodsId", 201, 2)), cb));
        ConfirmOrderActivity confirm = cartCheckout(102, 201);
        // One goods row per cart item, here goods 102 and 201.
        assertEquals(2, ((ViewGroup) confirm.findViewById(R.id.vgGoodsInfo)).getChildCount());
        // Marks the gateway paid so the payment query succeeds; the base class's @After resets it.
        PayGateway.setPaid(true);
        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWaySelectDialog);
        clickInDialog(R.id.cbAliPay);
        // tapping the chosen way again leaves it chosen
        clickInDialog(R.id.cbAliPay);
        // The second tap must not uncheck the way, so the box acts like a radio choice.
        assertTrue(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.cbAliPay)).isChecked());
        clickInDialog(R.id.btnSubmit);
        // startedLater moves the clock 100 ms per poll until the delayed success page has been
        // started.
        waitFor(() -> startedLater(confirm));
        // Goods from two shops make more than one order, and the success page is told so through
        // is_more_order.
        assertTrue(started(confirm, PaySucceedActivity.class).getBooleanExtra("is_more_order", false));
        // The pay way just used is remembered in preferences under "pay_way".
        assertEquals("ALIPAY_MOBILE", prefs().getString("pay_way", ""));
        assertEquals(2, detail(1002).getStatus());
    }

    @Test
    public void aFreeServiceOrderGoesStraightToSuccess() throws Exception {
        // A service order needs no pay-way dialog: submitting leads straight to the success page,
        // whose orderId is read back for its status.
        ConfirmOrderActivity confirm = buyFromWebPage(false, 302, 1);
        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> startedLater(confirm));
        assertEquals(4, detail(started(confirm, PaySucceedActivity.class).getIntExtra("orderId", 0)).getStatus());
    }

    @Test
    public void goodsThatChangedShowTheServersTipOnTheirOwnRow() throws Exception {
        call(cb -> API.addGoodsToShoppingCart(Arrays.asList(goods("goodsId", 102, 1), goods("goodsId", 103, 2)), cb));
        ConfirmOrderActivity confirm = cartCheckout(102, 103);
        // The checkout screen is already open when another order takes goods 103, so the stock it
        // loaded is stale by the time of the submit.
        order(103, 2); // 另一笔订单买走了库存，只剩 1 件
        confirm.findViewById(R.id.btnSubmitOrder).performClick();
        // Goods rows carry their goods id as the view tag, so each row can be found with
        // findViewWithTag.
        View row = confirm.findViewById(R.id.vgGoodsInfo).findViewWithTag(103);
        waitFor(() -> row.findViewById(R.id.tvGoodsTips).getVisibility() == View.VISIBLE);
        assertEquals("商品库存不足，当前库存仅剩1件", text(row, R.id.tvGoodsTips));
        assertEquals(View.GONE, confirm.findViewById(R.id.vgGoodsInfo).findViewWithTag(102).findViewById(R.id.tvGoodsTips).getVisibility());
        // A rejected submit stops before payment, so the latest dialog is not the pay-way one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayWaySelectDialog);
    }
}

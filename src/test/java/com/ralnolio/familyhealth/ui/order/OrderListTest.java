package com.ralnolio.familyhealth.ui.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;
import com.ralnolio.familyhealth.server.PayGateway;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerFragment;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.pay.OnlinePayActivity;
import com.ralnolio.familyhealth.ui.shop.ShoppingCartActivity;
import com.ralnolio.familyhealth.widget.dialog.PayWaySelectDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrderListTest extends OrderTestBase {

    /** The screen a cell of the Mine tab's grid opens (0 我的订单, 1 在线支付). */
    private static Intent fromMineGrid(int cell) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 3);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mine");
        RecyclerView grid = mine.getView().findViewById(R.id.rvMineGrid);
        waitFor(() -> grid.getChildCount() > cell);
        grid.getChildAt(cell).findViewById(R.id.rlMenu).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static MyOrderListActivity openOrders() throws Exception {
        return Robolectric.buildActivity(MyOrderListActivity.class, fromMineGrid(0)).setup().get();
    }

    /** The list of the tab (0 商城订单, 1 服务订单). */
    private static RecyclerView list(MyOrderListActivity orders, int tab) {
        return ((BaseRecyclerFragment<?>) orders.getSupportFragmentManager().getFragments().get(tab)).recyclerView;
    }

    /** The row of the order number in the list, or null. */
    private static View find(RecyclerView list, String orderNo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = list.getChildAt(i).findViewById(R.id.tvOrderNo);
            if (no != null && no.getText().toString().endsWith(orderNo)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(MyOrderListActivity orders, int tab, String orderNo) throws Exception {
        waitFor(() -> find(list(orders, tab), orderNo) != null);
        return find(list(orders, tab), orderNo);
    }

    private static TextView tab(MyOrderListActivity orders, int position) {
        return (TextView) ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(position);
    }

    @Test
    public void theMineGridOpensTheShopOrdersWithTheirRowActions() throws Exception {
        OrderDetailInfo unpaid = order(102, 1);
        OrderDetailInfo shipped = pay(order(101, 2));
        seller("/seller/order/ship?orderId=" + shipped.getId());
        MyOrderListActivity orders = openOrders();

        View unpaidRow = row(orders, 0, unpaid.getOrderNo());
        assertEquals("待付款", text(unpaidRow, R.id.tvOrderStatus));
        assertNotNull(tab(orders, 0).getCompoundDrawables()[2]);
        unpaidRow.findViewById(R.id.btnCancelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(() -> "已取消".equals(text(find(list(orders, 0), unpaid.getOrderNo()), R.id.tvOrderStatus)));
        assertNull(tab(orders, 0).getCompoundDrawables()[2]);
        row(orders, 0, unpaid.getOrderNo()).findViewById(R.id.btnDelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(() -> find(list(orders, 0), unpaid.getOrderNo()) == null);
        assertEquals("005", call(cb -> InterfaceAPI.getInstance().getOrderDetail(unpaid.getId(), cb)).getCode());

        View shippedRow = row(orders, 0, shipped.getOrderNo());
        assertEquals("￥408.00+200积分", text(shippedRow, R.id.tvGoodsPriceTotal));
        shippedRow.findViewById(R.id.btnLookLogistics).performClick();
        assertEquals(shipped.getId(), started(orders, LogisticsActivity.class).getIntExtra("orderId", 0));
        shippedRow.findViewById(R.id.llOrderDetails).performClick();
        assertEquals(shipped.getId(), started(orders, OrderDetailsActivity.class).getIntExtra("orderId", 0));
        shippedRow.findViewById(R.id.btnShoppingCart).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ralnolio.familyhealth.widget.dialog.TipsDialog);
        clickInDialog(R.id.yes);
        started(orders, ShoppingCartActivity.class);
        assertEquals(2, call(cb -> InterfaceAPI.getInstance().getCartList(cb)).getData(com.google.gson.JsonObject.class)
                .getAsJsonArray("dataList").get(0).getAsJsonObject().get("buyNum").getAsInt());

        orders.rightContentView.performClick();
        started(orders, RefundListActivity.class);
    }

    @Test
    public void aRowPaymentSucceedsOnlyOnceTheGatewayHasThePayment() throws Exception {
        OrderDetailInfo unpaid = order(102, 1);
        MyOrderListActivity orders = openOrders();
        row(orders, 0, unpaid.getOrderNo()).findViewById(R.id.btnPay).performClick();
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, detail(unpaid.getId()).getStatus());

        PayGateway.setPaid(true);
        row(orders, 0, unpaid.getOrderNo()).findViewById(R.id.btnPay).performClick();
        assertEquals("￥269.00", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvPrice));
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> {
            advance(100);
            return shadowOf(orders).peekNextStartedActivity() != null;
        });
        assertEquals(unpaid.getId(), started(orders, PaySucceedActivity.class).getIntExtra("orderId", 0));
        assertEquals(2, detail(unpaid.getId()).getStatus());
    }

    @Test
    public void theServiceTabListsConsultantOrders() throws Exception {
        MyOrderListActivity orders = openOrders();
        tab(orders, 1).performClick();
        View finished = row(orders, 1, "1001");
        assertEquals("已完成", text(finished, R.id.tvOrderStatus));
        assertEquals(View.GONE, row(orders, 1, "1002").findViewById(R.id.btnDelOrder).getVisibility());
        finished.findViewById(R.id.llOrderDetails).performClick();
        Intent details = started(orders, OrderDetailsActivity.class);
        assertEquals(true, details.getBooleanExtra("is_consultant_order", false));
        finished.findViewById(R.id.btnDelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(() -> find(list(orders, 1), "1001") == null);
        assertEquals("005", call(cb -> InterfaceAPI.getInstance().getConsultantOrderDetail(1001, cb)).getCode());
    }

    @Test
    public void onlinePayFromTheMineGridLeavesAnUnpaidOrderUnpaid() throws Exception {
        OrderDetailInfo unpaid = order(102, 1);
        OnlinePayActivity pay = Robolectric.buildActivity(OnlinePayActivity.class, fromMineGrid(1)).setup().get();
        ((EditText) pay.findViewById(R.id.etOrderNo)).setText(unpaid.getOrderNo());
        pay.findViewById(R.id.btnOnlinePay).performClick();
        assertEquals(true, ShadowDialog.getLatestDialog() instanceof PayWaySelectDialog);
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, detail(unpaid.getId()).getStatus());
    }
}

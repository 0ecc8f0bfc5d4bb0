/*
 * Exercises the order list, order details, logistics and online-pay screens, reaching the list the
 * way a user does, from the Mine tab's grid on NewMainActivity. Orders are created, paid and
 * shipped through the base class helpers and seller URLs before the screens open. Each screen
 * action is checked by what it shows and by what it starts. The row helpers look up rows by order
 * number in a tab's fragment list and wait for them, because list contents load asynchronously.
 */
package com.ralnolio.familyhealth.ui.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;
import com.ralnolio.familyhealth.server.PayGateway;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerFragment;
import com.ralnolio.familyhealth.ui.pay.OnlinePayActivity;
import com.ralnolio.familyhealth.ui.shop.ShoppingCartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends OrderTestBase {

    /** The screen a cell of the Mine tab's grid opens (0 我的订单, 1 在线支付). */
    private static Intent fromMineGrid(int cell) throws Exception {
        // Index 3 opens the main screen on the tab whose fragment is tagged "mine".
        NewMainActivity main = open(NewMainActivity.class, intent(NewMainActivity.class, "index", 3));
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.rvMineGrid);
        // The grid binds its cells after setup, so the test waits until the requested cell exists.
        waitFor(() -> grid.getChildCount() > cell);
        grid.getChildAt(cell).findViewById(R.id.rlMenu).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The row of the order in the list of the tab (0 商城订单, 1 服务订单), or null. */
    private static View find(MyOrderListActivity orders, int tab, String orderNo) {
        // The fragment index equals the tab index; only rows that are currently laid out are
        // searched, so an order not laid out is reported as null.
        RecyclerView list = ((BaseRecyclerFragment<?>) orders.getSupportFragmentManager().getFragments().get(tab)).recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = list.getChildAt(i).findViewById(R.id.tvOrderNo);
            // Matching with endsWith ignores any text in front of the number; the null check skips
            // rows that lack that view.
            if (no != null && no.getText().toString().endsWith(orderNo)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(MyOrderListActivity orders, int tab, String orderNo) throws Exception {
        // Runs find twice: once to wait for the row, then again to return the view that is present
        // at that moment.
        waitFor(() -> find(orders, tab, orderNo) != null);
        return find(orders, tab, orderNo);
    }

    private static TextView tab(MyOrderListActivity orders, int position) {
        // The tab layout's first child holds the tab views; each is cast to TextView so its
        // compound drawables can be read.
        return (TextView) ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(position);
    }

    @Test
    public void theMineGridOpensTheShopOrdersWithTheirRowActions() throws Exception {
        // One order is left unpaid, and a second is paid and then shipped from the seller side, so
        // the list holds rows in two states.
        String unpaid = order(102, 1).getOrderNo();
        OrderDetailInfo shipped = pay(order(101, 2));
        seller("/seller/order/ship?orderId=" + shipped.getId());
        MyOrderListActivity orders = open(MyOrderListActivity.class, fromMineGrid(0));

        View row = row(orders, 0, unpaid);
        // The first tab shows a right-hand drawable while the unpaid order exists and loses it
        // once that order is cancelled.
        assertNotNull(tab(orders, 0).getCompoundDrawables()[2]);
        row.findViewById(R.id.btnCancelOrder).performClick();
        clickInDialog(R.id.yes);
        // The row is looked up again on every poll instead of reusing the earlier view.
        waitFor(() -> "已取消".equals(text(find(orders, 0, unpaid), R.id.tvOrderStatus)));
        assertNull(tab(orders, 0).getCompoundDrawables()[2]);
        // A cancelled order offers delete, and after confirming, its row leaves the list.
        row(orders, 0, unpaid).findViewById(R.id.btnDelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(() -> find(orders, 0, unpaid) == null);

        row = row(orders, 0, shipped.getOrderNo());
        row.findViewById(R.id.btnLookLogistics).performClick();
        assertEquals(shipped.getId(), started(orders, LogisticsActivity.class).getIntExtra("orderId", 0));
        row.findViewById(R.id.llOrderDetails).performClick();
        assertEquals(shipped.getId(), started(orders, OrderDetailsActivity.class).getIntExtra("orderId", 0));
        // Buying again asks for confirmation and opens the cart; the server's cart then holds the
        // order's two pieces, seen as buyNum=2 in its data.
        row.findViewById(R.id.btnShoppingCart).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        clickInDialog(R.id.yes);
        started(orders, ShoppingCartActivity.class);
        assertTrue(call(cb -> API.getCartList(cb)).getData(Object.class).toString().contains("buyNum=2"));

        // The title bar's right view leads to the refund list.
        orders.rightContentView.performClick();
        started(orders, RefundListActivity.class);
    }

    @Test
    public void aRowPaymentTheGatewayHasOpensTheSuccessPage() throws Exception {
        OrderDetailInfo order = order(102, 1);
        MyOrderListActivity orders = open(MyOrderListActivity.class, fromMineGrid(0));
        // The gateway is marked paid before the tap, so the query after submit reports success.
        PayGateway.setPaid(true);
        row(orders, 0, order.getOrderNo()).findViewById(R.id.btnPay).performClick();
        // The pay dialog shows the price of the single goods 102, ￥269.00.
        assertEquals("￥269.00", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvPrice));
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> startedLater(orders));
        assertEquals(order.getId(), started(orders, PaySucceedActivity.class).getIntExtra("orderId", 0));
    }

    @Test
    public void theServiceTabListsConsultantOrdersWhoseDetailsDeleteThem() throws Exception {
        MyOrderListActivity orders = open(MyOrderListActivity.class, fromMineGrid(0));
        tab(orders, 1).performClick();
        // Service orders 1001 and 1002 are not created in this test; they are found by number, and
        // 1002's row has no delete button.
        assertEquals(View.GONE, row(orders, 1, "1002").findViewById(R.id.btnDelOrder).getVisibility());
        row(orders, 1, "1001").findViewById(R.id.llOrderDetails).performClick();
        OrderDetailsActivity details = open(OrderDetailsActivity.class, started(orders, OrderDetailsActivity.class));
        waitFor(() -> "已完成".equals(text(details, R.id.tvOrderStatus)));
        assertEquals("￥1999.00", text(details, R.id.tvConsultantPrice));
        details.findViewById(R.id.btnDelOrder).performClick();
        clickInDialog(R.id.yes);
        // Deleting from the details screen finishes that screen and drops the row from the list,
        // and both are checked in one wait.
        waitFor(() -> details.isFinishing() && find(orders, 1, "1001") == null);
    }

    @Test
    public void onlinePayFromTheMineGridLeavesAnUnpaidOrderUnpaid() throws Exception {
        OrderDetailInfo order = order(102, 1);
        // The gateway stays unpaid here, so paying by order number ends in a 支付失败 toast and the
        // status is still 0.
        OnlinePayActivity pay = open(OnlinePayActivity.class, fromMineGrid(1));
        ((EditText) pay.findViewById(R.id.etOrderNo)).setText(order.getOrderNo());
        pay.findViewById(R.id.btnOnlinePay).performClick();
        clickInDialog(R.id.btnSubmit);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, detail(order.getId()).getStatus());
    }

    @Test
    public void anUnpaidOrderCountsDownAndIsCancelledThenDeleted() throws Exception {
        OrderDetailInfo order = order(101, 2);
        OrderDetailsActivity details = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", order.getId()));
        waitFor(() -> "待付款".equals(text(details, R.id.tvOrderStatus)));
        advance(1000);
        // After one second of clock, the countdown shows about thirty minutes left; the pattern
        // accepts 29 or 30 minutes to allow for timing slack.
        assertTrue(text(details, R.id.tvOrderValidTime).matches("订单将于00:(29|30):\\d\\d后关闭"));
        assertEquals("上臂式电子血压计", text(((ViewGroup) details.findViewById(R.id.vgGoodsInfo)).getChildAt(0), R.id.tvGoodsName));
        assertEquals("￥408.00", text(details, R.id.tvActualPayment));

        details.findViewById(R.id.btnCancelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(() -> "已取消".equals(text(details, R.id.tvOrderStatus)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.llCancelTime).getVisibility());
        details.findViewById(R.id.btnDelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(details::isFinishing);
        // Once deleted, the order can no longer be fetched, and the server answers with code
        // "005".
        assertEquals("005", call(cb -> API.getOrderDetail(order.getId(), cb)).getCode());
    }

    @Test
    public void aShippedOrderShowsItsTimelineAndTheWholeTrace() throws Exception {
        OrderDetailInfo order = pay(order(102, 1));
        seller("/seller/order/ship?orderId=" + order.getId());
        OrderDetailsActivity details = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", order.getId()));
        waitFor(() -> "待收货".equals(text(details, R.id.tvOrderStatus)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.llDeliveryTime).getVisibility());
        RecyclerView latest = details.findViewById(R.id.rcLogistics);
        // The details screen shows only one logistics entry, whose text starts with 快件运输中.
        waitFor(() -> latest.getChildCount() == 1);
        assertTrue(text(latest.getChildAt(0), R.id.tvLogisticsInfo).startsWith("快件运输中"));

        latest.getChildAt(0).findViewById(R.id.rlLookLogistics).performClick();
        LogisticsActivity logistics = open(LogisticsActivity.class, started(details, LogisticsActivity.class));
        RecyclerView trace = logistics.findViewById(R.id.rcLogisticsTrace);
        // The full trace has three entries, and the last of them is the seller's shipping note.
        waitFor(() -> trace.getChildCount() == 3);
        assertEquals("承运公司：顺丰速运", text(logistics, R.id.tvExpressCompany));
        assertEquals("商家已发货，等待快递员揽收", text(trace.getChildAt(2), R.id.tvTraceStatus));

        // The refund button still works on the details screen after logistics was opened, and it
        // passes the order id as order_id.
        details.findViewById(R.id.btnRefund).performClick();
        assertEquals(order.getId(), started(details, RefundApplyActivity.class).getIntExtra("order_id", 0));
    }
}

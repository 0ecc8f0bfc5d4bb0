package com.ralnolio.familyhealth.ui.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderDetailsTest extends OrderTestBase {

    @Test
    public void anUnpaidOrderCountsDownAndCanBeCancelledThenDeleted() throws Exception {
        OrderDetailInfo order = order(101, 2);
        OrderDetailsActivity details = open(OrderDetailsActivity.class, "orderId", order.getId());
        View page = details.getWindow().getDecorView();
        waitFor(() -> "待付款".equals(text(page, R.id.tvOrderStatus)));
        advance(1000);
        assertTrue(text(page, R.id.tvOrderValidTime).matches("订单将于00:(29|30):\\d\\d后关闭"));
        assertEquals("上臂式电子血压计", text(((ViewGroup) details.findViewById(R.id.vgGoodsInfo)).getChildAt(0), R.id.tvGoodsName));
        assertEquals("￥408.00", text(page, R.id.tvActualPayment));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnPay).getVisibility());

        details.findViewById(R.id.btnCancelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(() -> "已取消".equals(text(page, R.id.tvOrderStatus)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.llCancelTime).getVisibility());
        assertEquals(1000, user.integral); // 取消后退回壹豆
        details.findViewById(R.id.btnDelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(details::isFinishing);
        assertEquals("005", call(cb -> com.ralnolio.familyhealth.api.InterfaceAPI.getInstance().getOrderDetail(order.getId(), cb)).getCode());
    }

    @Test
    public void aShippedOrderShowsItsTimelineAndTheWholeTrace() throws Exception {
        OrderDetailInfo order = pay(order(102, 1));
        seller("/seller/order/ship?orderId=" + order.getId());
        OrderDetailsActivity details = open(OrderDetailsActivity.class, "orderId", order.getId());
        View page = details.getWindow().getDecorView();
        waitFor(() -> "待收货".equals(text(page, R.id.tvOrderStatus)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.llPayTime).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.llDeliveryTime).getVisibility());
        RecyclerView latest = details.findViewById(R.id.rcLogistics);
        waitFor(() -> latest.getChildCount() == 1);
        assertTrue(text(latest.getChildAt(0), R.id.tvLogisticsInfo).startsWith("快件运输中"));

        latest.getChildAt(0).findViewById(R.id.rlLookLogistics).performClick();
        LogisticsActivity logistics = org.robolectric.Robolectric.buildActivity(LogisticsActivity.class,
                started(details, LogisticsActivity.class)).setup().get();
        RecyclerView trace = logistics.findViewById(R.id.rcLogisticsTrace);
        waitFor(() -> trace.getChildCount() == 3);
        assertEquals("承运公司：顺丰速运", text(logistics.getWindow().getDecorView(), R.id.tvExpressCompany));
        assertEquals("商家已发货，等待快递员揽收", text(trace.getChildAt(2), R.id.tvTraceStatus));

        details.findViewById(R.id.btnRefund).performClick();
        assertEquals(order.getId(), started(details, RefundApplyActivity.class).getIntExtra("order_id", 0));
    }

    @Test
    public void aServiceOrderFromTheHomeNoticeShowsItsPriceAndIsDeleted() throws Exception {
        int consultantOrderId = 1001; // 服务订单在第一次查询时生成
        call(cb -> com.ralnolio.familyhealth.api.InterfaceAPI.getInstance().getConsultantOrderList(1, 10, cb));
        OrderDetailsActivity details = open(OrderDetailsActivity.class, "orderId", consultantOrderId, "is_consultant_order", true);
        View page = details.getWindow().getDecorView();
        waitFor(() -> "已完成".equals(text(page, R.id.tvOrderStatus)));
        assertEquals("￥1999.00", text(page, R.id.tvConsultantPrice));
        assertEquals("家庭医生年度服务", text(page, R.id.tvGoodsName));
        details.findViewById(R.id.btnDelOrder).performClick();
        clickInDialog(R.id.yes);
        waitFor(details::isFinishing);
    }
}

/*
 * Covers the refund flow from start to finish: applying with gallery photos, viewing, editing,
 * cancelling and deleting the application, then the after-sales list and the system notices that a
 * refund and a task produce. Photos go through pickPhoto, which runs the gallery round trip by
 * hand. It takes the request the form started for a result, opens the gallery activity on it, and
 * delivers the gallery's result back to the form. Server-side steps such as refund audits are made
 * through the seller URLs between screen steps.
 */
package com.ralnolio.familyhealth.ui.order;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.ralnolio.familyhealth.FamilyTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.message.MessageTabTest;
import com.ralnolio.familyhealth.ui.mine.NotificationListActivity;
import com.ralnolio.familyhealth.ui.points.MyPointsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The picked photos are real image files.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefundTest extends OrderTestBase {

    /** Picks a photo from the gallery. */
    /** Picks a photo from the gallery; returns the gallery's request. */
    private static Intent pickPhoto(RefundApplyActivity form, View plus) {
        plus.performClick();
        clickInDialog(R.id.tvPhoto);
        // The form starts the gallery for a result; its intent is taken here so that this same
        // request can be answered below.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = open(PictureSelectorActivity.class, request);
        // Whatever result code and intent the gallery set are delivered to the form as its answer
        // to the request.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The request is returned so callers can check its extras, such as maxSelectNum.
        return request;
    }

    private static int count(android.app.Activity screen, int id) {
        return ((ViewGroup) screen.findViewById(id)).getChildCount();
    }

    @Test
    public void aRefundWithPhotosIsAppliedEditedCancelledAndDeleted() throws Exception {
        // A paid one-goods order; the form lists its one goods row, and the refund price equals
        // the goods price, ￥269.00.
        OrderDetailInfo order = pay(order(102, 1));
        RefundApplyActivity form = open(RefundApplyActivity.class, intent(RefundApplyActivity.class, "order_id", order.getId()));
        waitFor(() -> count(form, R.id.vgGoodsInfo) == 1);
        assertEquals(View.GONE, form.findViewById(R.id.ll_list_nodata).getVisibility());
        assertEquals("￥269.00", text(form, R.id.tvRefundPrice));
        View plus = form.findViewById(R.id.ivUpload);
        // Two photos, each through its own gallery round trip started from the plus view.
        pickPhoto(form, plus);
        pickPhoto(form, plus);
        ((EditText) form.findViewById(R.id.etRemark)).setText("不想要了");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);

        OrderDetailsActivity details = open(OrderDetailsActivity.class, intent(OrderDetailsActivity.class, "orderId", order.getId()));
        // Once a refund is applied for, the details screen's refund button reads 已申请退款 and opens
        // the refund detail.
        waitFor(() -> "已申请退款".equals(text(details, R.id.btnRefund)));
        details.findViewById(R.id.btnRefund).performClick();
        RefundDetailActivity refund = open(RefundDetailActivity.class, started(details, RefundDetailActivity.class));
        waitFor(() -> "退款审核中".equals(text(refund, R.id.tvRefundStatus)));
        assertEquals("申请原因：不想要了", text(refund, R.id.tvApplyReason));
        assertEquals(2, count(refund, R.id.vgVoucherPic));
        // The delete link is hidden while the application is under review.
        assertEquals(View.GONE, refund.findViewById(R.id.tvDeleteApply).getVisibility());
        refund.findViewById(R.id.tvContact).performClick();
        started(refund, MyP2PMessageActivity.class);

        refund.findViewById(R.id.tvEditApply).performClick();
        RefundApplyActivity edit = open(RefundApplyActivity.class, started(refund, RefundApplyActivity.class));
        ViewGroup pictures = edit.findViewById(R.id.vgVoucherUpload);
        // beside the two pictures sent, the gallery offers one more; a picked one can be taken out again
        assertEquals(1, pickPhoto(edit, pictures.getChildAt(2)).getIntExtra("maxSelectNum", 0));
        pictures.getChildAt(2).findViewById(R.id.vUploadClose).performClick();
        assertEquals(3, pictures.getChildCount());
        // Removing the first sent picture and submitting leaves one voucher picture, which the
        // refund detail shows once the edit screen has finished.
        pictures.getChildAt(0).findViewById(R.id.vUploadClose).performClick();
        edit.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> edit.isFinishing() && count(refund, R.id.vgVoucherPic) == 1);

        // Cancelling closes the refund and hides edit, and the order's refund status goes back to
        // 0.
        refund.findViewById(R.id.tvCancelApply).performClick();
        clickInDialog(R.id.yes);
        waitFor(() -> "退款关闭".equals(text(refund, R.id.tvRefundStatus)));
        assertEquals(View.GONE, refund.findViewById(R.id.tvEditApply).getVisibility());
        assertEquals(0, detail(order.getId()).getRefundStatus()); // 可再次申请
        // A closed application can be deleted, which finishes the detail screen.
        refund.findViewById(R.id.tvDeleteApply).performClick();
        clickInDialog(R.id.yes);
        waitFor(refund::isFinishing);
    }

    @Test
    public void theAfterSalesListFollowsTheRefundStatusRules() throws Exception {
        OrderDetailInfo order = pay(order(201, 1));
        // An application with no pictures and an empty remark is enough to create the refund order
        // whose id is read next.
        call(cb -> API.applyRefund(order.getId(), new String[0], "", cb));
        int refundId = detail(order.getId()).getRefundServiceOrderId();
        // 待审核的申请不能删除；退款成功后订单为已退款，申请不能再改
        assertEquals("010", call(cb -> API.deleteRefundApply(refundId, cb)).getCode());
        // The seller passes the audit, after which edits are refused with the same code.
        seller("/seller/refund/audit?pass=true&id=" + refundId);
        assertEquals("010", call(cb -> API.editRefundApply(refundId, new String[0], "", cb)).getCode());

        RefundListActivity list = open(RefundListActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RefundListActivity.class));
        // Waits for one item and for its row to be laid out; rows are tagged with their item
        // object.
        waitFor(() -> list.items.size() == 1 && list.recyclerView.findViewWithTag(list.items.get(0)) != null);
        View row = list.recyclerView.findViewWithTag(list.items.get(0));
        assertEquals("退款成功", text(row, R.id.tvRefundStatus));
        row.performClick();
        // The row passes the refund order id under refund_order_id.
        assertEquals(refundId, started(list, RefundDetailActivity.class).getIntExtra("refund_order_id", 0));
    }

    @Test
    public void theSystemNoticesListTheAuditTheCreditedTaskAndTheAnnouncementsAndOpenTheirTargets() throws Exception {
        OrderDetailInfo order = pay(order(201, 1));
        call(cb -> API.applyRefund(order.getId(), new String[0], "", cb));
        int refundId = detail(order.getId()).getRefundServiceOrderId();
        seller("/seller/refund/audit?pass=true&id=" + refundId);
        // Credits task 4 through getTaskTip, giving the points notice listed below.
        call(cb -> API.getTaskTip(4, cb));

        List<ActivityController<?>> opened = new ArrayList<>();
        // openMessageTab collects the controllers it creates into opened, and close tears them
        // down at the end.
        NewMainActivity main = MessageTabTest.openMessageTab(opened);
        RecyclerView categories = main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(R.id.rvNotification);
        // Two categories, with the first showing an unread badge of 4, one for each of the four
        // notices opened below.
        waitFor(() -> categories.getChildCount() == 2 && "4".equals(text(categories.getChildAt(0), R.id.tvRedOval)));
        categories.getChildAt(0).performClick();
        NotificationListActivity list = open(NotificationListActivity.class, started(main, NotificationListActivity.class));
        waitFor(() -> list.items.size() == 4);
        // In order, the four notices open the points page, this refund's detail, a tel: dial
        // intent, and a web page under /h5/activity/health-talk.
        FamilyTestBase.row(list.recyclerView, 0).findViewById(R.id.llNotify).performClick();
        started(list, MyPointsActivity.class);
        FamilyTestBase.row(list.recyclerView, 1).findViewById(R.id.llNotify).performClick();
        assertEquals(refundId, started(list, RefundDetailActivity.class).getIntExtra("refund_order_id", 0));
        FamilyTestBase.row(list.recyclerView, 2).findViewById(R.id.llNotify).performClick();
        assertEquals("tel:4008001234", shadowOf(list).getNextStartedActivity().getDataString());
        FamilyTestBase.row(list.recyclerView, 3).findViewById(R.id.llNotify).performClick();
        assertTrue(started(list, BaseWebViewActivity.class).getStringExtra(BaseWebViewActivity.EXTRA_URL).startsWith(server.baseUrl() + "/h5/activity/health-talk"));
        MessageTabTest.close(opened);
    }
}

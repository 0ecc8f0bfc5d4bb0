/*
 * Robolectric tests for the shopping cart screen. Each test first logs in a stub user and may fill
 * the cart through the real API client, then opens ShoppingCartActivity and waits for its first
 * refresh to end. They check row counts, selection and the live total, quantity changes stored on
 * the server, deleting in edit mode, checkout, and the stock limit. Reopening the cart with
 * openCart after a change confirms that the server holds the new state, not just the screen.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.order.ConfirmOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends AppTestBase {

    @Before
    public void login() {
        loginAs("13700000021");
    }

    /** Puts goods in the cart as the goods web page does: goodsId, buyNum, goodsId, buyNum... */
    private void addToCart(int... goods) throws Exception {
        List<HashMap<String, Object>> list = new ArrayList<>();
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last goods[i + 1]. For example, (101, 1, 201, 2) makes two items: goodsId 101 with
        // buyNum 1, and goodsId 201 with buyNum 2.
        for (int i = 0; i < goods.length; i += 2) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("goodsId", goods[i]);
            item.put("buyNum", goods[i + 1]);
            list.add(item);
        }
        // A one-element array gives the anonymous callback a slot it can set, since a captured
        // local must be effectively final.
        boolean[] done = new boolean[1];
        InterfaceAPI.getInstance().addGoodsToShoppingCart(list, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                done[0] = true;
            }

            @Override
            public void onReqFailed(JsonResponse result, String msg) {
                // A failed request throws from the callback on whatever thread delivers it. If
                // that thread is not the test thread, the waitFor below is what fails.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
    }

    private ShoppingCartActivity openCart(int rows) throws Exception {
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        LinearLayout goods = cart.findViewById(R.id.v_goods_layout);
        // Rows are only counted after the pull-to-refresh spinner stops, meaning the cart load has
        // finished.
        waitFor(() -> !cart.refreshLayout.isRefreshing());
        assertEquals(rows, goods.getChildCount());
        return cart;
    }

    private static View row(ShoppingCartActivity cart, int index, int id) {
        return ((LinearLayout) cart.findViewById(R.id.v_goods_layout)).getChildAt(index).findViewById(id);
    }

    private static String text(ShoppingCartActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    @Test
    public void theWebPagesCartSelectsAndChangesQuantitiesWithALiveTotal() throws Exception {
        addToCart(101, 1, 201, 2);
        Intent intent = BaseWebViewActivity.buildIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/h5/goods/101", "");
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // The web page's JavaScript bridge call is made on the bridge thread, as a page would make
        // it, and is expected to start the cart screen.
        onBridgeThread(() -> bridge(web).shoppingCartService("{}"));
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        ShoppingCartActivity cart = openCart(2);
        // Nothing is selected when the cart opens, so the checkout button counts zero.
        assertEquals("结算(0)", text(cart, R.id.v_subtim));
        row(cart, 1, R.id.v_select).performClick();
        // Row 1 holds goods 101 with a quantity of 1, so its price alone is the total: ￥199.00.
        assertEquals("￥199.00", text(cart, R.id.v_sum));
        row(cart, 1, R.id.v_add).performClick();
        // The quantity change goes to the server first, so the new count is polled; the total then
        // doubles to ￥398.00.
        waitFor(() -> "2".equals(((TextView) row(cart, 1, R.id.v_num)).getText().toString()));
        assertEquals("￥398.00", text(cart, R.id.v_sum));

        cart.findViewById(R.id.v_all_select_text).performClick();
        // Select-all adds row 0 (goods 201, quantity 2): 534.00 − 398.00 = 136.00 for that row,
        // and the button counts 2 rows.
        assertEquals("￥534.00", text(cart, R.id.v_sum));
        assertEquals("结算(2)", text(cart, R.id.v_subtim));
        // A freshly opened cart shows quantity 2, so the add tap was saved on the server.
        assertEquals("2", ((TextView) row(openCart(2), 1, R.id.v_num)).getText().toString());
    }

    @Test
    public void editModeDeletesTheSelectedGoodsUntilTheCartIsEmpty() throws Exception {
        addToCart(101, 1, 201, 2);
        ShoppingCartActivity cart = openCart(2);
        // The title bar's right button switches to edit mode, where the bottom button deletes
        // instead of checking out.
        cart.findViewById(R.id.tvRightContent).performClick();
        assertEquals("删除", text(cart, R.id.v_subtim));
        row(cart, 0, R.id.v_select).performClick();
        cart.findViewById(R.id.v_subtim).performClick();
        waitFor(() -> ((LinearLayout) cart.findViewById(R.id.v_goods_layout)).getChildCount() == 1);
        // A new cart screen must also load just one row, which proves the delete reached the
        // server. The original screen stays in use below.
        openCart(1);

        row(cart, 0, R.id.v_select).performClick();
        cart.findViewById(R.id.v_subtim).performClick();
        View empty = cart.findViewById(R.id.error_replay);
        // Deleting the last row replaces the list with the empty view, whose button closes the
        // screen.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.v_error_button).performClick();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void anEmptyCartShowsTheEmptyView() throws Exception {
        ShoppingCartActivity cart = openCart(0);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.error_replay).getVisibility());
    }

    @Test
    public void checkoutNeedsASelectionAndOpensTheOrderWithTheSelectedGoods() throws Exception {
        addToCart(101, 1, 201, 2);
        ShoppingCartActivity cart = openCart(2);
        cart.findViewById(R.id.v_subtim).performClick();
        // With nothing selected, checkout only shows a toast and starts no activity.
        assertEquals("还未选中商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        row(cart, 0, R.id.v_select).performClick();
        cart.findViewById(R.id.v_subtim).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 holds goods 201, so only its id is passed to the order screen, and the cart
        // closes.
        assertArrayEquals(new int[]{201}, next.getIntArrayExtra("goods_ids"));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void goodsOverStockCannotBeChosenUntilCutBackToTheStock() throws Exception {
        addToCart(103, 4);
        ShoppingCartActivity cart = openCart(1);
        // Four pieces were added, but the stub stock is three, so the row shows the stock notice.
        assertEquals("当前库存仅剩3件", ((TextView) row(cart, 0, R.id.v_stock)).getText().toString());
        row(cart, 0, R.id.v_select).performClick();
        row(cart, 0, R.id.v_add).performClick();
        // An over-stock row stays unselected even after select and add taps, so the button still
        // counts zero.
        assertEquals("结算(0)", text(cart, R.id.v_subtim));

        row(cart, 0, R.id.v_cut).performClick();
        // Cutting to 3 brings the quantity within stock, and the stock notice is hidden.
        waitFor(() -> "3".equals(((TextView) row(cart, 0, R.id.v_num)).getText().toString()));
        assertEquals(View.GONE, row(cart, 0, R.id.v_stock).getVisibility());
        row(cart, 0, R.id.v_add).performClick();
        row(cart, 0, R.id.v_select).performClick();
        // The test expects the add tap at the stock limit to leave the quantity at 3, so the total
        // is three times the unit price (￥297.00).
        assertEquals("￥297.00", text(cart, R.id.v_sum));
        cart.findViewById(R.id.v_subtim).performClick();
        assertArrayEquals(new int[]{103}, shadowOf(cart).getNextStartedActivity().getIntArrayExtra("goods_ids"));
    }
}

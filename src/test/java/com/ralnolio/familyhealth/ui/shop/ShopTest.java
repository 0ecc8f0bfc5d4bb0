/*
 * Robolectric tests for the points shop, reached from the mine tab or opened directly. They cover
 * the front page (points header, banners, sections, tag row and goods feed), what its rows open,
 * the section "more" page, and retry and reload after an error or login. The shared helpers read
 * views as a user would: scrolledRow scrolls a row into place and returns it, texts flattens every
 * TextView under a view into one "|"-joined string, and first finds the first descendant of a
 * type. Others in the package may also use these helpers, since they are not private.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolio.familyhealth.AppTestBase;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.server.StubServer;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.points.MyPointsActivity;
import com.ralnolio.familyhealth.ui.shop.fragment.ChoiceFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTestBase {

    /** The list's row at the position, scrolled to as a user does ("" texts while it is not there). */
    static View scrolledRow(RecyclerView list, int position) {
        // Scrolling alone does not lay out the list; moving the clock 50 ms lets the layout pass
        // run so the holder can be found.
        list.scrollToPosition(position);
        advance(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // When the row is still not laid out, a fresh empty View stands in, so texts gives "" and
        // findViewById gives null instead of failing. Callers can then keep polling.
        return holder == null ? new View(list.getContext()) : holder.itemView;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            // Each TextView adds its text followed by "|". For example, the tags "健康器械", "营养保健"
            // and "健康服务" read "健康器械|营养保健|健康服务|".
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Other views add nothing themselves, and a ViewGroup adds its children's texts
        // depth-first in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The search is depth-first and pre-order, so the view itself wins, then the first
        // matching descendant of the earliest child. It returns null when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ShopActivity openShopFromMineTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class).putExtra("index", 3);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        // Index 3 opens the main activity on the mine tab, whose fragment is tagged "mine"; its
        // menu grid is expected to hold five entries.
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.rvMineGrid);
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        // The fifth grid entry (position 4) opens the shop. It is scrolled into view first because
        // it may lie off screen.
        scrolledRow(grid, 4).findViewById(R.id.rlMenu).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShopActivity.class, next).setup().get();
    }

    private static <T extends Fragment> T page(ShopActivity shop, Class<T> type) {
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // This fails with the fragment type's name when the shop hosts no fragment of that type.
        throw new AssertionError(type.getSimpleName() + " not hosted");
    }

    /**
     * Rows: points header, banners, two sections, the tag row, then the feed two goods a row, whose
     * first page loads as the list is scrolled to its end.
     */
    private static RecyclerView choiceList(ShopActivity shop) throws Exception {
        RecyclerView list = page(shop, ChoiceFragment.class).getView().findViewById(R.id.v_recyclerview);
        // Six rows exist before any goods load.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        waitFor(() -> {
            // The scroll to the last row is repeated on every poll, so the load that the end of
            // the list triggers keeps being asked for until the first feed page makes 8 rows.
            scrolledRow(list, list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 8;
        });
        return list;
    }

    @Test
    public void mineTabOpensTheShopWithPointsBannersSectionsAndTheFeedOfTheChosenTag() throws Exception {
        // The stub user's points are set before the shop loads, so the header shows 120.
        loginAs("13700000011").integral = 120;
        RecyclerView list = choiceList(openShopFromMineTab());
        assertTrue(texts(scrolledRow(list, 0)).contains("我的壹豆:120"));
        // Row 1 holds the banner carousel, and the stub serves two banners.
        assertEquals(2, first(scrolledRow(list, 1), RecyclerView.class).getAdapter().getItemCount());
        assertTrue(texts(scrolledRow(list, 2)).contains("热门兑换|更多"));
        assertTrue(texts(scrolledRow(list, 5)).contains("上臂式电子血压计"));

        RecyclerView tags = (RecyclerView) scrolledRow(list, 4);
        assertEquals("健康器械|营养保健|健康服务|", texts(tags));
        // Tapping the third tag reloads the feed for that tag. Its first page leaves the list with
        // 7 rows, one fewer than the first tag's 8.
        tags.getChildAt(2).performClick();
        waitFor(() -> texts(scrolledRow(list, 5)).contains("全面体检套餐"));
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void shopRowsOpenMyPointsTheBannerTargetAndTheCommodityPage() throws Exception {
        loginAs("13700000012");
        ShopActivity shop = openShopFromMineTab();
        RecyclerView list = choiceList(shop);
        scrolledRow(list, 0).performClick();
        // The points header opens the points screen.
        assertEquals(MyPointsActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        first(scrolledRow(list, 1), ImageView.class).performClick();
        assertTrue(shadowOf(shop).getNextStartedActivity().getStringExtra(BaseWebViewActivity.EXTRA_URL)
                .startsWith(server.baseUrl() + "/h5/shop/activity/exchange"));

        // Row 5 holds commodity views, and the first one opens goods 101's web page.
        first(scrolledRow(list, 5), CommodityView.class).performClick();
        assertTrue(shadowOf(shop).getNextStartedActivity().getStringExtra(BaseWebViewActivity.EXTRA_URL)
                .startsWith(server.baseUrl() + "/h5/goods/101"));
    }

    @Test
    public void moreOpensTheGroupPageWithAllTheSectionsGoods() throws Exception {
        ShopActivity shop = openShopFromMineTab();
        RecyclerView list = choiceList(shop);
        scrolledRow(list, 2).findViewById(R.id.v_more).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        // The section's title is passed on as the group page's title.
        assertEquals("热门兑换", next.getStringExtra("title"));
        GoodsGroupActivity group = Robolectric.buildActivity(GoodsGroupActivity.class, next).setup().get();
        RecyclerView goods = group.findViewById(R.id.v_recyclerview);
        // the group's five goods, through the keyword search, from the first row
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 5 + 1);
        assertTrue(texts(scrolledRow(goods, 0)).contains("上臂式电子血压计"));
        assertTrue(texts(scrolledRow(goods, 4)).contains("在线问诊次卡"));
    }

    @Test
    public void theFrontPageReloadsOnLoginAndRetriesAfterAnError() throws Exception {
        // With the server down, the choice fragment's first load fails and its error view is
        // shown.
        server.stop();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        View error = page(shop, ChoiceFragment.class).getView().findViewById(R.id.error_replay);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        // A new server on a free port, with the base URL property pointing at it, lets the retry
        // tap reach it.
        server = new StubServer().start(0);
        System.setProperty(InterfaceAPI.BASE_URL_PROPERTY, server.baseUrl());
        error.performClick();
        RecyclerView list = choiceList(shop);
        assertEquals(View.GONE, error.getVisibility());
        // No user is logged in, so the header shows no points.
        assertFalse(texts(scrolledRow(list, 0)).contains("我的壹豆:"));

        loginAs("13700000013").integral = 35;
        // Posting LoginEvent on the default bus is expected to make the front page reload, after
        // which the header shows the new user's 35 points.
        EventBus.getDefault().post(new LoginEvent());
        waitFor(() -> texts(scrolledRow(list, 0)).contains("我的壹豆:35"));
    }
}

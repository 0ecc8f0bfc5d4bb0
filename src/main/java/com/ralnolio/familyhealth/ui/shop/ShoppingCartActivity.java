/*
 * Shows the shopping cart as a stack of CartGoodsView rows kept in cartGoods, with one bottom
 * button that checks out or deletes depending on editMode. Every onResume and every
 * pull-to-refresh calls refreshCart, and its CartLoadCallback rebuilds the rows. Each load and
 * every row's selection change go through refreshSummary, which updates the select-all icon, the
 * total and the checkout count. Deletion sends the chosen cart ids and leaves removing the rows to
 * DeleteCallback. Checkout passes goods ids to ConfirmOrderActivity and finishes this screen.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.order.ConfirmOrderActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    private ImageView allSelectImage;
    private TextView allSelectText;
    private TextView settleText;
    private TextView sumText;
    private View sumTextView;
    /**
     * Package-private, like the error button, refresh layout, cart list and goods layout, because
     * the callbacks in this package update them directly.
     */
    View errorReplayView;
    View errorButton;
    SwipeRefreshLayout refreshLayout;

    /**
     * Holds one entry per row in goodsLayout, and every selection query below reads it.
     */
    List<CartGoodsView> cartGoods = new ArrayList<>();


    LinearLayout goodsLayout;

    /**
     * One instance is shared by all rows, so a selection change in any row recomputes the summary.
     */
    CartGoodsView.OnselectChange selectChangeListener = new CartGoodsView.OnselectChange() {
        @Override
        public void onSelectChanged() {
            refreshSummary();
        }
    };

    /**
     * 编辑模式
     */
    public boolean editMode = false;

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, ShoppingCartActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shoppingcart;
    }

    @Override
    protected void initViews() {
        setupToolbar("", "购物车", "编辑", true);
        rightContentView.setTextColor(0xff333333);
        rightContentView.setOnClickListener(this);
        rightContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        goodsLayout = findViewById(R.id.v_goods_layout);


        allSelectImage = findViewById(R.id.v_all_select);
        allSelectText = findViewById(R.id.v_all_select_text);
        settleText = findViewById(R.id.v_subtim);
        sumTextView = findViewById(R.id.v_sum_text);
        sumText = findViewById(R.id.v_sum);

        errorReplayView = findViewById(R.id.error_replay);
        errorButton = findViewById(R.id.v_error_button);
        refreshLayout = findViewById(R.id.v_swiperefresh);
    }

    /**
     * Nothing loads here; onResume fetches the cart through refreshCart, both on first show and on
     * every return to the screen.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        allSelectImage.setOnClickListener(this);
        allSelectText.setOnClickListener(this);
        settleText.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCart();
            }
        });

    }

    /**
     * Shows the spinner, then requests the cart list; CartLoadCallback stops the spinner on both
     * success and failure.
     */
    public void refreshCart() {
        refreshLayout.setRefreshing(true);
        InterfaceAPI.getInstance().getCartList(new CartLoadCallback(this)); // 主动刷新购物车数据
    }

    /**
     * 点击事件
     */
    @SingleClick
    @Override
    public void onClick(View v) {
        // The v_subtim button follows editMode: it deletes in edit mode and checks out otherwise.
        // The select-all image and its label share one toggle.
        switch (v.getId()) {
            case R.id.tvRightContent:
                toggleEditMode();
                break;
            case R.id.v_subtim:
                if (editMode) {
                    deleteSelected();
                } else {
                    goToConfirmOrder();
                }
                break;
            case R.id.v_all_select:
            case R.id.v_all_select_text:
                toggleSelectAll();
                break;
        }
    }

    /**
     * Stops on an empty selection or at the first over-stock row, so the order screen opens only
     * when every selected row is in stock; with three selected and the second over stock, the
     * toast shows and nothing launches.
     */
    private void goToConfirmOrder() {
        List<CartGoodsView> selected = getSelectedGoods();
        if (selected.size() == 0) {
            ToastUtils.show("还未选中商品");
            return;
        }

        int[] ids = new int[selected.size()];

        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).isOverStock()) {
                ToastUtils.show("商品库存不足，无法下单");
                return;
            }
            ids[i] = selected.get(i).getGoodsId();
        }

        ConfirmOrderActivity.launch(this, ids);

        // The cart screen closes once the order screen has been launched.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen shows fresh server data.
        refreshCart();
    }

    /**
     * 删除选中商品
     */
    private void deleteSelected() {
        List<CartGoodsView> selected = getSelectedGoods();
        if (selected.size() == 0) {
            ToastUtils.show("还未选中商品");
            return;
        }
        // Deletion sends cart ids, while checkout sends goods ids.
        int[] selectedCartId = new int[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            selectedCartId[i] = selected.get(i).getCartId();
        }
        showLoading();
        // The rows themselves are passed along so that DeleteCallback removes exactly these once
        // the server confirms; the loader stays up until either callback hides it.
        InterfaceAPI.getInstance().deleteCartGoods(selectedCartId, new DeleteCallback(this, selected));
    }


    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        //取消选中
        for (CartGoodsView g : cartGoods) {
            // Every toggle calls setSelectByDeleltMode(false) on each row, both when entering and
            // when leaving edit mode.
            g.setSelectByDeleltMode(false);
        }

        if (editMode) { //结束编辑
            // Leaving edit mode restores the checkout label with the current selected count and
            // shows the total again.
            settleText.setText("结算(" + getSelectedGoods().size() + ")");
            sumText.setVisibility(View.VISIBLE);
            sumTextView.setVisibility(View.VISIBLE);
            rightContentView.setText("编辑");
            editMode = false;
        } else {
            settleText.setText("删除");
            sumText.setVisibility(View.GONE);
            sumTextView.setVisibility(View.GONE);
            rightContentView.setText("完成");
            editMode = true;
        }
    }

    /**
     * 获取选中的商品
     */
    private List<CartGoodsView> getSelectedGoods() {
        // Builds a new list on each call, in cartGoods order, so a caller can keep it while
        // cartGoods changes, as DeleteCallback does while removing rows.
        List<CartGoodsView> selected = new ArrayList<>();

        for (CartGoodsView g : cartGoods) {
            if (g.isSelected()) {
                selected.add(g);
            }
        }

        return selected;
    }

    /**
     * 获取可选的商品
     */
    private List<CartGoodsView> getSelectableGoods() {
        List<CartGoodsView> selectable = new ArrayList<>();

        for (CartGoodsView g : cartGoods) {
            // This subset, not the full cart, is what select-all and refreshSummary compare the
            // selection against.
            if (g.getStatus() == 1 && !g.isOverStock()) { //上架，没有超库存可选
                selectable.add(g);
            }
        }

        return selectable;
    }

    /**
     * 全选
     */
    private void toggleSelectAll() {
        List<CartGoodsView> selectables = getSelectableGoods();

        // Ends true when every selectable row is selected, and also when there are no selectable
        // rows, because the loop then never runs.
        boolean isAllSelect = true;

        for (CartGoodsView g : selectables) {
            isAllSelect &= g.isSelected();
        }

        // The new state goes to every row, not only the selectable ones: with two selectable rows
        // both selected, all rows are deselected; with only one of them selected, all rows are
        // selected.
        for (CartGoodsView g : cartGoods) {
            g.setSelect(!isAllSelect);
        }

        // The icon shows selected only if the toggle selected and the selected count now equals
        // the selectable count; with no selectable rows it stays unselected.
        if (isAllSelect || selectables.size() <= 0 || getSelectedGoods().size() != selectables.size()) {
            allSelectImage.setImageResource(R.drawable.shop_notselect);
        } else {
            allSelectImage.setImageResource(R.drawable.shop_selected);
        }

    }

    /**
     * 重新计算汇总
     */
    final void refreshSummary() {
        List<CartGoodsView> selected = getSelectedGoods();

        // Compares counts, not membership: a non-empty selection whose size equals the selectable
        // count shows the selected icon.
        if (selected.size() > 0 && getSelectableGoods().size() == selected.size()) {
            allSelectImage.setImageResource(R.drawable.shop_selected);
        } else {
            allSelectImage.setImageResource(R.drawable.shop_notselect);
        }

        // Sums price times quantity over the selected rows as an int; two rows priced 1500 with
        // quantities 2 and 1 give 4500, which formatPrice then formats.
        int fee = 0;

        for (CartGoodsView item : selected) {
            fee += item.getPrice() * item.getBuyNum();
        }

        sumText.setText("￥" + AppUtils.formatPrice(fee));

        // In edit mode the button keeps its delete label, so only the count update is skipped; the
        // total is still computed even though it is hidden.
        if (!editMode) {
            settleText.setText("结算(" + selected.size() + ")");
        }

    }
}

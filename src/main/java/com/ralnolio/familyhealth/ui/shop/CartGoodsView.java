/*
 * A shopping-cart row built from one CommodityBean. initView inflates the layout, fills in the
 * data and sets the invalid, out-of-stock and button-disabled looks. Each click goes through
 * SingleClickAspect.aroundClick with a ClickClosure, which calls handleClick; that method changes
 * the quantity, opens the goods page or toggles selection. A quantity change sends
 * InterfaceAPI.updateCartNum and only alters goods.buyNum on success. Quantity and selection
 * changes call the OnselectChange listener with no null check, so setOnSelectChange must be called
 * first. The context is cast to BaseActivity, and in setSelect to ShoppingCartActivity.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class CartGoodsView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Static join point for onClick, built once in the static initializer before any click can
     * arrive.
     */
    private static JoinPoint.StaticPart onClickPointcut = null;

    private ImageView image;
    private TextView title;
    private PriceView price;
    private TextView stockText;
    private TextView bottomTip;
    private ImageView cutButton;
    private TextView numText;
    private ImageView addButton;
    private ImageView selectButton;
    private TextView otherPrice;

    /**
     * Cart selection flag, separate from the View's built-in selected state.
     */
    private boolean selected = false;
    private CommodityBean goods;

    static {
        initFactory();
    }

    /**
     * Describes onClick's signature so Factory.makeJP can build a join point for each click.
     */
    private static void initFactory() {
        Factory factory = new Factory("CartGoodsView.java", CartGoodsView.class);
        onClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.shop.CartGoodsView", "android.view.View", "v", "", "void"), 98);
    }

    public CartGoodsView(Context context, CommodityBean goods) {
        super(context);
        this.goods = goods;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_cartgoods, this);
        image = findViewById(R.id.v_image);
        title = findViewById(R.id.v_title);
        price = findViewById(R.id.v_price);
        stockText = findViewById(R.id.v_stock);
        bottomTip = findViewById(R.id.v_bottom_tip);
        cutButton = findViewById(R.id.v_cut);
        numText = findViewById(R.id.v_num);
        addButton = findViewById(R.id.v_add);
        selectButton = findViewById(R.id.v_select);
        otherPrice = findViewById(R.id.v_price_other);
        otherPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        ImageUtils.loadImage(image, goods.imgUrl, 6);
        title.setText(goods.goodsName);
        price.setData(AppUtils.formatPrice(goods.price));
        numText.setText(goods.buyNum + "");
        cutButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        numText.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        image.setOnClickListener(this);
        title.setOnClickListener(this);
        // Status other than 1 shows the invalid tip. Otherwise, zero stock or a quantity above
        // stock shows the out-of-stock tip and greys the add button.
        if (goods.status != 1) {
            showInvalid();
        } else if (goods.stock == 0 || goods.buyNum > goods.stock) {
            showOutOfStock();
            addButton.setImageResource(R.drawable.ic_add_un);
        }

        // A quantity of 1 cannot go lower, so the minus button starts greyed.
        if (goods.buyNum == 1) {
            cutButton.setImageResource(R.drawable.ic_cut_un);
        }

        // When the quantity already equals stock, the plus button starts greyed; for example,
        // buyNum 3 with stock 3.
        if (goods.buyNum == goods.stock) {
            addButton.setImageResource(R.drawable.ic_add_un);
        }

    }

    /**
     * Called only through ClickClosure.run, with the view as its first argument. image and title
     * both open the goods URL.
     */
    static final void handleClick(CartGoodsView cartGoodsView, View view, JoinPoint point) {
        switch (view.getId()) {
            case R.id.v_add:
                cartGoodsView.increaseNum();
                break;
            case R.id.v_cut:
                cartGoodsView.decreaseNum();
                break;
            case R.id.v_image:
            case R.id.v_title:
                BaseWebViewActivity.start(view.getContext(), cartGoodsView.goods.goodsUrl, "");
                break;
            case R.id.v_select:
                cartGoodsView.setSelect(!cartGoodsView.selected);
                break;

        }
    }

    @Override
    public void onClick(View view) {
        // the click is passed through SingleClickAspect before handleClick runs
        try {
            // The args order must match what CartGoodsView.ClickClosure reads: this, view, join
            // point.
            JoinPoint point = Factory.makeJP(onClickPointcut, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, view, point};
            // The closure is linked to the join point before aroundClick gets it; handleClick runs
            // when the aspect proceeds through the closure.
            aspect.aroundClick((new CartGoodsView.ClickClosure(args)).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private void showOutOfStock() {
        bottomTip.setVisibility(View.VISIBLE);
        bottomTip.setText("库存不足");
        title.setTextColor(Color.LTGRAY);
        stockText.setVisibility(View.VISIBLE);
        stockText.setText("当前库存仅剩" + goods.stock + "件");
    }

    private void showInvalid() {
        bottomTip.setVisibility(View.VISIBLE);
        title.setTextColor(Color.LTGRAY);
        bottomTip.setText("商品已失效");
    }

    private void decreaseNum() {
        // No request is sent for an invalid item, an item with no stock, or a quantity already at
        // 1.
        if (goods.status != 1 || goods.stock == 0 || goods.buyNum - 1 == 0) {
            return;
        }

        ((BaseActivity) getContext()).showLoading();

        // The server gets the new quantity first; the local count and the UI change only in
        // onReqSuccess.
        InterfaceAPI.getInstance().updateCartNum(goods.goodsId, goods.buyNum - 1, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse data) {
                goods.buyNum--;
                numText.setText(goods.buyNum + "");
                // Once the quantity fits in stock, the greyed title and the stock tips are
                // cleared.
                if (goods.buyNum <= goods.stock) {
                    title.setTextColor(0xFF333333);
                    bottomTip.setVisibility(View.GONE);
                    stockText.setVisibility(View.GONE);
                    if (goods.buyNum <= goods.stock) {
                        addButton.setImageResource(R.drawable.ic_add_un);
                    }
                    // The plus button ends up enabled only below stock. For stock 5, going from 6
                    // to 5 leaves it greyed, while going from 4 to 3 enables it.
                    if (goods.buyNum < goods.stock) {
                        addButton.setImageResource(R.drawable.ic_add);
                    }
                    if (goods.buyNum == 1) {
                        cutButton.setImageResource(R.drawable.ic_cut_un);
                    }
                }

                selectChangeListener.onSelectChanged();
                ((BaseActivity) getContext()).hideLoading();
            }

            @Override
            public void onReqFailed(JsonResponse data, String errMsg) {
                ((BaseActivity) getContext()).hideLoading();
                ToastUtils.show(errMsg);
            }
        });


    }

    private void increaseNum() {
        // Refuses to go above stock: with stock 3 and buyNum 3, 3 + 1 > 3, so nothing is sent.
        if (goods.status != 1 || goods.stock == 0 || goods.buyNum + 1 > goods.stock) {
            return;
        }
        ((BaseActivity) getContext()).showLoading();

        InterfaceAPI.getInstance().updateCartNum(goods.goodsId, goods.buyNum + 1, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse data) {
                goods.buyNum++;
                numText.setText(goods.buyNum + "");
                selectChangeListener.onSelectChanged();
                ((BaseActivity) getContext()).hideLoading();
                // Reaching stock greys the plus button. The quantity is now at least 2, so the
                // minus button is always enabled again.
                if (goods.buyNum >= goods.stock) {
                    addButton.setImageResource(R.drawable.ic_add_un);
                }
                cutButton.setImageResource(R.drawable.ic_cut);
            }

            @Override
            public void onReqFailed(JsonResponse data, String errMsg) {
                ((BaseActivity) getContext()).hideLoading();
                ToastUtils.show(errMsg);
            }
        });


    }

    public void setSelect(boolean b) {
        // Invalid or over-stock items can be selected only while the cart activity is in edit
        // mode.
        if ((goods.status != 1 || goods.stock < goods.buyNum) && !((ShoppingCartActivity) getContext()).editMode) {
            return;
        }


        selectButton.setImageResource(b ? R.drawable.shop_selected : R.drawable.shop_notselect);
        selected = b;

        selectChangeListener.onSelectChanged();

    }

    /**
     * Sets selection without the status and stock checks in setSelect, and still notifies the
     * listener.
     */
    public void setSelectByDeleltMode(boolean b) {
        selectButton.setImageResource(b ? R.drawable.shop_selected : R.drawable.shop_notselect);
        selected = b;

        selectChangeListener.onSelectChanged();

    }

    /**
     * Overrides View.isSelected so callers see the cart selection flag.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public int getCartId() {
        return goods.cartId;
    }

    public int getGoodsId() {
        return goods.goodsId;
    }


    public interface OnselectChange {
        void onSelectChanged();
    }

    /**
     * Called after every selection change and after each successful quantity update.
     */
    private OnselectChange selectChangeListener;

    public void setOnSelectChange(OnselectChange listener) {
        this.selectChangeListener = listener;

    }

    public int getPrice() {
        return goods.price;
    }

    /**
     * Returns the int quantity boxed as a Double.
     */
    public Double getBuyNum() {
        return new Double(goods.buyNum);
    }

    public boolean isOverStock() {
        return goods.stock < goods.buyNum;
    }

    public int getStatus() {
        return goods.status;
    }

    /**
     * Type erasure lets the caught Throwable be thrown unchanged, without wrapping, from a method
     * that declares no checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        /**
         * Ignores the args parameter and reads the array passed to the constructor: view, clicked
         * child, join point.
         */
        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            CartGoodsView.handleClick((CartGoodsView) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

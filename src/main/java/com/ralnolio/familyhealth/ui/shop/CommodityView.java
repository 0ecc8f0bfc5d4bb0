package com.ralnolio.familyhealth.ui.shop;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;

/**
 * Shows one shop item: image, name, market price with exchange count, and the exchange price as
 * cash plus 壹豆.
 */
public class CommodityView extends ConstraintLayout {

    private ImageView image;
    private TextView title;
    private TextView exchangePrice;
    private TextView marketPrice;


    public CommodityView(Context context) {
        super(context);
        initView();
    }

    public CommodityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommodityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_commodity, this);
        image = (ImageView) findViewById(R.id.v_image);
        title = (TextView) findViewById(R.id.v_title);
        marketPrice = (TextView) findViewById(R.id.v_title2);
        exchangePrice = (TextView) findViewById(R.id.v_price);

    }

    public void setData(final CommodityBean bean) {
        if (bean == null) {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            setVisibility(INVISIBLE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        String count;
        // Counts are shortened with integer division: 25000 shows as 2万 and 3500000 as 3百万.
        if (bean.exgCnt < 10000) {
            count = bean.exgCnt + "";
        } else if (bean.exgCnt < 1000000) {
            count = bean.exgCnt / 10000 + "万";
        } else if (bean.exgCnt < 10000000) {
            count = bean.exgCnt / 1000000 + "百万";
        } else if (bean.exgCnt < 100000000) {
            count = bean.exgCnt / 10000000 + "千万";
        } else {
            count = bean.exgCnt / 100000000 + "亿";
        }


        marketPrice.setText("市场价:￥" + AppUtils.formatPrice(bean.price) + " | " +
                count +
                "人兑换");
        // With no cash price, only the 壹豆 amount is shown.
        if (bean.exgPrice == 0) {
            exchangePrice.setText(bean.exgIntegral + "壹豆");
        } else {
            exchangePrice.setText("￥" + AppUtils.formatPrice(bean.exgPrice) + "+" + bean.exgIntegral + "壹豆");
        }


        ImageUtils.loadImage(image, bean.imgUrl, 6);
        title.setText(bean.goodsName);

        // Replaced on every setData so a click always opens the latest bean's goodsUrl.
        setOnClickListener(new CommodityView$1(this, bean));
    }


}

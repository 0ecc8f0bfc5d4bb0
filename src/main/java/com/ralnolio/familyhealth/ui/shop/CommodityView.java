/*
 * A product tile showing the image, name, market price, exchange count and exchange price. setData
 * hides the tile for a null bean; otherwise it fills the texts and installs a
 * CommodityClickListener bound to that bean. A click is passed to SingleClickAspect.aroundClick as
 * a CommodityClickClosure, which calls the listener's handleClick; that method opens the bean's
 * goodsUrl in BaseWebViewActivity. All three constructors inflate the same layout through
 * initView.
 */
package com.ralnolio.familyhealth.ui.shop;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.CommodityBean;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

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
        image = findViewById(R.id.v_image);
        title = findViewById(R.id.v_title);
        // The view with id v_title2 holds the market-price and exchange-count line, not a second
        // title.
        marketPrice = findViewById(R.id.v_title2);
        exchangePrice = findViewById(R.id.v_price);

    }

    /**
     * Can be called again to rebind: each call replaces the click listener with one holding the
     * new bean.
     */
    public void setData(final CommodityBean bean) {
        if (bean == null) {
            // INVISIBLE keeps the tile's space in the layout.
            setVisibility(INVISIBLE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        String count;
        // Large counts are shortened with Chinese numeric units, using integer division. For
        // example, 25000 / 10000 gives "2万", and 2500000 / 1000000 gives "2百万".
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
        // With no cash part, only the 壹豆 amount is shown. Otherwise the formatted cash price and
        // the 壹豆 amount are joined with "+".
        if (bean.exgPrice == 0) {
            exchangePrice.setText(bean.exgIntegral + "壹豆");
        } else {
            exchangePrice.setText("￥" + AppUtils.formatPrice(bean.exgPrice) + "+" + bean.exgIntegral + "壹豆");
        }


        ImageUtils.loadImage(image, bean.imgUrl, 6);
        title.setText(bean.goodsName);

        setOnClickListener(new CommodityView.CommodityClickListener(this, bean));
    }


    /**
     * Holds the tile and the bean from the setData call that created it.
     */
    static class CommodityClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart onClickPointcut = null;
        final CommodityView commodityView;
        final CommodityBean bean;

        static {
            initFactory();
        }

        private static void initFactory() {
            Factory factory = new Factory("CommodityView.java", CommodityView.CommodityClickListener.class);
            // Built once per class load, before any onClick, so makeJP always gets a signature.
            onClickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.shop.CommodityView$CommodityClickListener", "android.view.View", "v", "", "void"), 104);
        }

        CommodityClickListener(CommodityView commodityView, CommodityBean bean) {
            this.commodityView = commodityView;
            this.bean = bean;
        }

        /**
         * Only the bean is used: the clicked view supplies the context, and the goods URL comes
         * from the bean.
         */
        static final void handleClick(CommodityView.CommodityClickListener listener, View view, JoinPoint point) {
            BaseWebViewActivity.start(view.getContext(), listener.bean.goodsUrl, "");
        }

        @Override
        public void onClick(View view) {
            // the click is passed through SingleClickAspect before handleClick runs
            try {
                JoinPoint point = Factory.makeJP(onClickPointcut, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The args order must match what CommodityView.CommodityClickClosure reads: listener, view,
                // join point.
                Object[] args = new Object[]{this, view, point};
                aspect.aroundClick((new CommodityView.CommodityClickClosure(args)).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Lets any Throwable from the aspect or handleClick escape unchanged.
                throw rethrowUnchecked(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Runs CommodityView.CommodityClickListener.handleClick with the state array built in onClick, in the order listener,
     * view, join point.
     */
    public static class CommodityClickClosure extends AroundClosure {
        public CommodityClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // Reads the array from the constructor rather than the run argument.
            Object[] state = this.state;
            CommodityView.CommodityClickListener.handleClick((CommodityView.CommodityClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

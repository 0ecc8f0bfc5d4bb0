/*
 * Row of up to four service entry buttons on the home page, rebuilt from a HomeEntranceBean on
 * each setData call. Each button is inflated from item_home_entrance, shows an icon and name, and
 * carries its SchemeHomeVosBean as its tag. A tap goes through SingleClickAspect via ClickClosure
 * to handleClick, which opens SchemeListActivity with that entry's home id and name.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.HomeEntranceBean;
import com.ralnolio.familyhealth.ui.home.SchemeListActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 家园页面的服务入口组件
 */

public class HomeEntranceView extends LinearLayout implements View.OnClickListener {

    /**
     * Built once at class load and paired with each click's view to form the JoinPoint.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("HomeEntranceView.java", HomeEntranceView.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.HomeEntranceView", "android.view.View", "v", "",
                "void"), 73);
    }

    public HomeEntranceView(Context context) {
        super(context);
    }

    public HomeEntranceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeEntranceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setData(HomeEntranceBean bean) {

        // A null or empty list hides the whole row and leaves any old items in place.
        if (bean.getSchemeHomeVos() == null || bean.getSchemeHomeVos().isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // Old items are removed first so repeated calls do not stack buttons.
        removeAllViews();
        setVisibility(VISIBLE);

        // Capped at four: a list of six yields four buttons, and a list of two yields two.
        for (int i = 0; i < 4 && i < bean.getSchemeHomeVos().size(); i++) {

            // Inflated with attachToRoot false so it gets this layout's params without being
            // attached, then added explicitly.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_entrance, this, false);
            addView(itemView);
            ImageView imageView = itemView.findViewById(R.id.ivMain);
            TextView textView = itemView.findViewById(R.id.tvTitle);

            HomeEntranceBean.SchemeHomeVosBean item = (HomeEntranceBean.SchemeHomeVosBean) bean.getSchemeHomeVos().get(i);

            ImageUtils.loadImage(getContext(), imageView, item.getScheIcon());
            textView.setText(item.getScheName());

            itemView.setOnClickListener(this);
            // handleClick reads this tag and acts only on views with id vgItemView, so the item's
            // root must carry that id for a tap to do anything.
            itemView.setTag(item);
        }
    }

    static final void handleClick(HomeEntranceView entranceView, View view, JoinPoint joinPoint) {
        // Taps from views with any other id are ignored.
        if (view.getId() == R.id.vgItemView) {
            HomeEntranceBean.SchemeHomeVosBean items = (HomeEntranceBean.SchemeHomeVosBean) view.getTag();
            Bundle bundle = new Bundle();
            // The extras id and NAME carry the entry's home id and scheme name to
            // SchemeListActivity.
            bundle.putInt("id",items.getHomeId());
            bundle.putString("NAME",items.getScheName());
            Intent intent = new Intent(entranceView.getContext(),SchemeListActivity.class);
            intent.putExtras(bundle);
            entranceView.getContext().startActivity(intent);
        }
    }

    // 点击先经 SingleClickAspect 过滤，再执行 handleClick
    @Override
    public void onClick(View view) {
        // The state order {this, view, joinPoint} must match ClickClosure.
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, view, joinPoint};
            aspect.aroundClick(new ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // The aspect's Throwable is rethrown unchanged, checked or not.
            throw rethrow(throwable);
        }
    }

    /**
     * Never returns; the generic cast lets a checked Throwable escape onClick, which declares no
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds {view owner, tapped view, joinPoint} as state; run calls handleClick with them in that
     * order.
     */
    public static class ClickClosure extends AroundClosure {
      public ClickClosure(Object[] args) {
        super(args);
      }

      @Override
      public Object run(Object[] args) {
        Object[] state = this.state;
        HomeEntranceView.handleClick((HomeEntranceView)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}

/*
 * Lists the user's refund orders in a paged RecyclerView built on BaseRecyclerActivity. loadData
 * and refreshData both go through requestRefundList, which fetches 10 entries per page and passes
 * dataList to showData. Each row shows the service order number, a status label shared with
 * RefundDetailActivity, and either one goods block or up to three thumbnails. A row tap goes
 * through RowClickListener, SingleClickAspect.aroundClick and RowClickClosure to handleClick,
 * which opens RefundDetailActivity with the entry's id. A RefundEvent refreshes the list.
 */
package com.ralnolio.familyhealth.ui.order;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.RefundListBean;
import com.ralnolio.familyhealth.mode.event.RefundEvent;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

/**
 * 售后列表
 */
public class RefundListActivity extends BaseRecyclerActivity<RefundListBean.DataListBean> {

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_default;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.refund_apply), "", true);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_refund_list;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The items list belongs to the base class and holds the entries that showData received.
        final ViewHolder holder = (ViewHolder) viewHolder;
        final RefundListBean.DataListBean bean = items.get(position);
        // Index 0 is read only when the entry has at least one order detail.
        final RefundListBean.OrderDetailsBean goodsBean = bean.getOrderDetails() == null
                || bean.getOrderDetails().isEmpty() ? null : bean.getOrderDetails().get(0);
        // 售后单号订单
        holder.titleText.setText(getString(R.string.refund_list_title) + bean.getServiceOrderNo());
        // Two or more details switch to the thumbnail strip of at most three images. For example,
        // 5 details fill slots 0 to 2, and 2 details fill slots 0 and 1 while slot 2 stays
        // INVISIBLE. moreGoodsGroup must have at least three children.
        if (bean.getOrderDetails() != null && bean.getOrderDetails().size() > 1) {
            holder.singleGoodsGroup.setVisibility(View.GONE);
            holder.moreGoodsGroup.setVisibility(View.VISIBLE);
            // Recycled rows may still show slots from an earlier entry, so all three are reset
            // before the entries present are shown again. INVISIBLE keeps their space in the
            // layout.
            for (int i = 0; i < 3; i++) {
                holder.moreGoodsGroup.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < bean.getOrderDetails().size() && i < 3; i++) {
                RefundListBean.OrderDetailsBean orderDetailsBean = bean.getOrderDetails().get(i);
                View view = holder.moreGoodsGroup.getChildAt(i);
                view.setVisibility(View.VISIBLE);
                GoodsMoreItemHolder itemHolder;
                // Reuses the holder from the slot's tag if one is set, and otherwise looks up
                // ivMain.
                if (view.getTag() == null) {
                    itemHolder = new GoodsMoreItemHolder();
                    itemHolder.mainImage = view.findViewById(R.id.ivMain);
                } else {
                    itemHolder = (GoodsMoreItemHolder) view.getTag();
                }
                ImageUtils.loadImage(this, itemHolder.mainImage, orderDetailsBean.getImgUrl());
            }
        } else {
            // One detail shows the single goods block, and zero or null details hide it.
            holder.singleGoodsGroup.setVisibility(goodsBean != null ? View.VISIBLE : View.GONE);
            holder.moreGoodsGroup.setVisibility(View.GONE);
            if (goodsBean != null) {
                bindSingleGoods(holder, goodsBean, bean);
            }
        }
        holder.refundStatusTipsText.setText(bean.getRefundStatusTip());
        holder.refundStatusText.setText(getRefundStatusText(bean.getServiceOrderStatus()));

        // Tags the row with its entry.
        holder.itemView.setTag(bean);
        // A new listener is made on every bind so that it captures this position's bean, not one
        // from a row that was recycled.
        holder.itemView.setOnClickListener(new RefundListActivity.RowClickListener(this, bean));
    }

    private void bindSingleGoods(ViewHolder holder, RefundListBean.OrderDetailsBean goodsBean, RefundListBean.DataListBean bean) {
        ImageUtils.loadImage(this, holder.goodsImage, goodsBean.getImgUrl());
        // Quantity is shown as "x " followed by the number.
        holder.quantityText.setText("x " + goodsBean.getNum());
        holder.goodsNameText.setText(goodsBean.getGoodsName());
        String goodsPrice = AppUtils.formatGoodsPrice(this, goodsBean.getPrice(), bean.getIntegral());
        holder.goodsPriceText.setText(goodsPrice);
    }

    /**
     * Delegates so that the list and the detail screen always show the same label for a status
     * code.
     */
    private String getRefundStatusText(int status) {
        return RefundDetailActivity.getRefundStatusText(status);
    }

    @Override
    public void loadData(int page) {
        requestRefundList(page);
    }

    @Override
    public void refreshData() {
        // A refresh always reloads from page 1.
        loadData(1);
    }

    private void requestRefundList(int page) {
        showLoading();
        // Requests a page size of 10.
        InterfaceAPI.getInstance().getRefundList(page, 10, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                hideLoading();
                RefundListBean refundListBean = response.getData(new TypeToken<RefundListBean>() {
                });
                List<RefundListBean.DataListBean> orderList = refundListBean.getDataList();
                showData(orderList);
            }

            @Override
            public void onReqFailed(JsonResponse response, String error) {
                hideLoading();
                // On failure it shows the empty-state view without a toast.
                showNoData();
            }


        });
    }

    @Subscribe
    public void onRefundListEvent(RefundEvent event) {
        // Posted after a cancel or delete in RefundDetailActivity, so the list refreshes when that
        // screen succeeds.
        recyclerView.refresh();
    }

    /**
     * Caches the row's views.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView goodsImage;
        private TextView goodsNameText;
        private TextView goodsPriceText;
        private TextView quantityText;
        private TextView titleText;
        private TextView refundStatusText;
        private TextView refundStatusTipsText;
        private ViewGroup singleGoodsGroup;
        private ViewGroup moreGoodsGroup;

        public ViewHolder(View itemView) {
            super(itemView);
            goodsImage = itemView.findViewById(R.id.ivGoods);
            goodsNameText = itemView.findViewById(R.id.tvGoodsName);
            goodsPriceText = itemView.findViewById(R.id.tvGoodsPrice);
            quantityText = itemView.findViewById(R.id.tvQuantity);
            titleText = itemView.findViewById(R.id.tvTitle);
            refundStatusText = itemView.findViewById(R.id.tvRefundStatus);
            refundStatusTipsText = itemView.findViewById(R.id.tvRefundStatusTips);
            singleGoodsGroup = itemView.findViewById(R.id.vgItemGoodsInfo);
            moreGoodsGroup = itemView.findViewById(R.id.vgMoreGoods);
            refundStatusText = itemView.findViewById(R.id.tvRefundStatus);
            refundStatusTipsText = itemView.findViewById(R.id.tvRefundStatusTips);
        }
    }

    /**
     * Per-slot holder for a thumbnail in the multi-goods strip, found through the slot view's tag.
     */
    private class GoodsMoreItemHolder {
        private ImageView mainImage;
    }

    /**
     * Row click listener bound to one entry. It keeps the activity for navigation and the bean for
     * its id.
     */
    static class RowClickListener implements View.OnClickListener {
      /**
       * Set once by initJoinPoints when the class loads, and reused for every click.
       */
      private static  JoinPoint.StaticPart onClickStaticPart;
      final RefundListActivity activity;

      final com.ralnolio.familyhealth.mode.RefundListBean.DataListBean bean;

      static {
        // Sets onClickStaticPart when the class loads, before any click reaches onClick.
        initJoinPoints();
      }


      RowClickListener(final RefundListActivity activity, final RefundListBean.DataListBean bean) {
        this.activity = activity;
        this.bean = bean;
      }

      @Override
      public void onClick(final View v) {
        try {
            // The state array must be in the order {listener, view, join point} that
            // RowClickClosure.run casts.
            com.ralnolio.familyhealth.ui.order.RefundListActivity.RowClickClosure linkClosureAndJoinPoint = new com.ralnolio.familyhealth.ui.order.RefundListActivity.RowClickClosure(new Object[]{
          this, v, Factory.makeJP(onClickStaticPart, this, this, v)});
          SingleClickAspect.aspectOf().aroundClick(linkClosureAndJoinPoint.linkClosureAndJoinPoint(
            69648));
        } catch (final Throwable t) {
          // Passes any Throwable on unchanged through the generic rethrow below.
          rethrow(t);
        }
      }

      private static  void initJoinPoints() {
        Factory factory = new Factory("RefundListActivity.java", com.ralnolio.familyhealth.ui.order.RefundListActivity.RowClickListener.class);
        // Describes RowClickListener.onClick(View) as a method execution, so that the aspect
        // receives this signature on each click.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.RefundListActivity$RowClickListener", "android.view.View", "v", "", "void"), 90);
      }

      static final void handleClick(final RefundListActivity.RowClickListener listener, final View v, final JoinPoint joinPoint) {
        // 售后详情
        final Bundle bundle = new Bundle();
        // RefundDetailActivity.initRefundOrderId reads this id back with
        // getInt("refund_order_id").
        bundle.putInt("refund_order_id", listener.bean.getId());
        listener.activity.navigateTo(RefundDetailActivity.class, bundle);
      }

      /**
       * Same generic rethrow as in RefundDetailActivity: T becomes RuntimeException at the call
       * site, so checked throwables pass without a throws clause.
       */
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }

    /**
     * Carries the {listener, view, join point} array to aroundClick, and run unpacks it to call
     * handleClick.
     */
    public static class RowClickClosure extends AroundClosure {
      public RowClickClosure(Object[] args) {
        super(args);
      }

      @Override
      public Object run(Object[] args) {
        // The state order {listener, view, join point} is set in RefundListActivity.RowClickListener.onClick.
        // Changing that order breaks these casts.
        Object[] state = this.state;    RefundListActivity.RowClickListener.handleClick((RefundListActivity.RowClickListener) state[0],(View) state[1],(JoinPoint)state[2]);
        return null;
      }
    }
}

package com.ralnolio.familyhealth.ui.order;

import android.os.Bundle;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.RefundListBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Row click listener that keeps the activity and the bean bound to that row when it was created.
 */
class RefundListActivity$1 implements View.OnClickListener {
  private static  JoinPoint.StaticPart ajc$tjp_0;
  final RefundListActivity activity;

  final com.ralnolio.familyhealth.mode.RefundListBean.DataListBean bean;

  static {
    // Sets ajc$tjp_0 when the class loads, before any click reaches onClick.
    ajc$preClinit();
  }


  RefundListActivity$1(final RefundListActivity activity, final RefundListBean.DataListBean bean) {
    this.activity = activity;
    this.bean = bean;
  }

  @Override
  public void onClick(final View v) {
    try {
        com.ralnolio.familyhealth.ui.order.RefundListActivity$1$AjcClosure1 linkClosureAndJoinPoint = new com.ralnolio.familyhealth.ui.order.RefundListActivity$1$AjcClosure1(new Object[]{
      this, v, Factory.makeJP(ajc$tjp_0, this, this, v)});
      SingleClickAspect.aspectOf().aroundClick(linkClosureAndJoinPoint.linkClosureAndJoinPoint(
        69648));
    } catch (final Throwable t) {
      // The result is not thrown here, but rethrow never returns, so the original Throwable still
      // propagates unchanged.
      rethrow(t);
    }
  }

  private static  void ajc$preClinit() {
    Factory factory = new Factory("RefundListActivity.java", com.ralnolio.familyhealth.ui.order.RefundListActivity$1.class);
    // These signature strings must match the onClick declaration of this class.
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.order.RefundListActivity$1", "android.view.View", "v", "", "void"), 90);
  }

  static final void handleClick(final RefundListActivity$1 ajc$this, final View v, final JoinPoint ajc$tjp) {
    // 售后详情
    final Bundle bundle = new Bundle();
    // The key must match the one RefundDetailActivity reads in initRefundOrderId.
    bundle.putInt("refund_order_id", ajc$this.bean.getId());
    ajc$this.activity.navigateTo(RefundDetailActivity.class, bundle);
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

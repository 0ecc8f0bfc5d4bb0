/*
 * Sends each tap on a grid menu item through the single-click aspect before the menu action runs.
 * A static join-point description is built once when the class loads. onClick packs the listener,
 * the view and a fresh join point into a ClickClosure and passes it to
 * SingleClickAspect.aroundClick. If the aspect proceeds, ClickClosure.run unpacks that state and
 * calls handleClick, which chooses a screen from the item's code.
 */
package com.ralnolio.familyhealth.ui.mine.adapter;

import android.content.Intent;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.MineInfoList;
import com.ralnolio.familyhealth.ui.devices.DeviceListActivity;
import com.ralnolio.familyhealth.ui.mine.familyCircle.MyFamilyCircleActivity;
import com.ralnolio.familyhealth.ui.order.MyOrderListActivity;
import com.ralnolio.familyhealth.ui.pay.OnlinePayActivity;
import com.ralnolio.familyhealth.ui.shop.ShopActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

class GridItemClickListener implements View.OnClickListener {
  /**
   * Set once by the static initializer below, so it is already non-null when the first onClick
   * passes it to Factory.makeJP.
   */
  private static JoinPoint.StaticPart clickStaticPart = null;
  final MineGridInfoAdapter adapter;
  final MineInfoList.MenuGridInfos infos;

  static {
    initJoinPoints();
  }

  private static void initJoinPoints() {
    Factory factory = new Factory("MineGridInfoAdapter.java", GridItemClickListener.class);
    clickStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.adapter.GridItemClickListener",
            "android.view.View", "view", "", "void"), 70);
  }

  /**
   * Keeps the owning adapter, whose fragment field handleClick uses for login checks and
   * navigation, and the item whose code chooses the action.
   */
  GridItemClickListener(MineGridInfoAdapter adapter, MineInfoList.MenuGridInfos infos) {
    this.adapter = adapter;
    this.infos = infos;
  }

  /**
   * Cases 1 to 4 call checkLogin first and return without navigating when it is false. Case 5
   * opens the shop at once, using the clicked view's context. Any other code does nothing. For
   * example, code 3 with a logged-in user starts DeviceListActivity from the fragment.
   */
  static final void handleClick(GridItemClickListener inst, View view, JoinPoint JoinPoint) {
    switch (inst.infos.getCode()) {
      case 1:
          if (!inst.adapter.fragment.checkLogin()) {
              return;
          }
          inst.adapter.fragment.startActivity(new Intent(inst.adapter.fragment.getActivity(),MyOrderListActivity.class));
        break;

      case 2:
          if (!inst.adapter.fragment.checkLogin()) {
              return;
          }
          inst.adapter.fragment.startActivity(new Intent(inst.adapter.fragment.getActivity(),OnlinePayActivity.class));
          break;

      case 3:
          if (!inst.adapter.fragment.checkLogin()) {
              return;
          }
          inst.adapter.fragment.startActivity(new Intent(inst.adapter.fragment.getActivity(),DeviceListActivity.class));
          break;
      case 4:
          if (!inst.adapter.fragment.checkLogin()) {
              return;
          }
          inst.adapter.fragment.startActivity(new Intent(inst.adapter.fragment.getActivity(),MyFamilyCircleActivity.class));
          break;
      case 5:
          ShopActivity.start(view.getContext());
          break;
      default:
        break;
    }
  }

  // Routes the click through the single-click aspect, which decides whether handleClick runs.
  @Override
  public void onClick(View view) {
    try {
      // The listener is recorded as both this and target, with the view as the only argument.
      JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
      SingleClickAspect aspect = SingleClickAspect.aspectOf();
      // This order must match the casts in ClickClosure.run: listener, then
      // view, then join point.
      Object[] state = {this, view, point};
      aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
    } catch (Throwable throwable) {
      // sneakyThrow never returns, so this throw only satisfies Java's flow rules. The caught
      // throwable propagates unchanged.
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows any throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  public static class ClickClosure extends AroundClosure {
    public ClickClosure(Object[] args) {
      super(args);
    }

    @Override
    public Object run(Object[] args) {
      // Reads the state array given to the constructor, not the args parameter, so these casts
      // depend on the order built in onClick.
      GridItemClickListener inst = (GridItemClickListener) state[0];
      View view = (View) state[1];
      JoinPoint point = (JoinPoint) state[2];

      GridItemClickListener.handleClick(inst, view, point);

      // Returns null because the wrapped onClick returns void.
      return null;
    }
  }
}

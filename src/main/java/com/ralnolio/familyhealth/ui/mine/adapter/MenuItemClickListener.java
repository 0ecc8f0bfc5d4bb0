/*
 * Sends each tap on a list menu row through the single-click aspect, in the same way as the grid
 * listener. onClick wraps the listener, the view and a join point in a ClickClosure for
 * SingleClickAspect.aroundClick. If the aspect proceeds, ClickClosure.run calls handleClick.
 * handleClick checks login and then opens chat or settings, depending on the item's code.
 */
package com.ralnolio.familyhealth.ui.mine.adapter;

import android.content.Intent;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.mode.MineInfoList;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.mine.SettingCentralActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

class MenuItemClickListener implements View.OnClickListener {
  private static JoinPoint.StaticPart clickStaticPart = null;
  final MineMenuListAdapter adapter;
  final MineInfoList.MenuListInfos infos;

  static {
    initJoinPoints();
  }

  private static void initJoinPoints() {
    Factory factory = new Factory("MineMenuListAdapter.java", MenuItemClickListener.class);
    clickStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.mine.adapter.MenuItemClickListener",
            "android.view.View", "view", "", "void"), 66);
  }

  MenuItemClickListener(MineMenuListAdapter adapter, MineInfoList.MenuListInfos infos) {
    this.adapter = adapter;
    this.infos = infos;
  }

  static final void handleClick(MenuItemClickListener inst, View view, JoinPoint JoinPoint) {
    // The login check runs before the switch, so a logged-out user is stopped for every code,
    // including codes the switch does not handle.
    if (!inst.adapter.fragment.checkLogin()) return;
    switch (inst.infos.getCode()) {
      case 6:
          // Code 6 opens a peer-to-peer chat with the adapter's sessionId. That field stays null
          // until updateMenus has been called.
          MyP2PMessageActivity.start(inst.adapter.fragment.getContext(), inst.adapter.sessionId, NimUIKitImpl.commonP2PSessionCustomization, null);
          break;

      case 7:
          // Code 7 opens the settings screen from the fragment.
          inst.adapter.fragment.startActivity(new Intent(inst.adapter.fragment.getActivity(),SettingCentralActivity.class));
        break;

      default:
        break;
    }
  }

  // Routes the click through the single-click aspect, which decides whether handleClick runs.
  @Override
  public void onClick(View view) {
    try {
      JoinPoint point = Factory.makeJP(clickStaticPart, this, this, view);
      SingleClickAspect aspect = SingleClickAspect.aspectOf();
      // This order must match the casts in ClickClosure.run: listener, then
      // view, then join point.
      Object[] state = {this, view, point};
      aspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
    } catch (Throwable throwable) {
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
      // These casts follow the order of the state array built in onClick.
      MenuItemClickListener inst = (MenuItemClickListener) state[0];
      View view = (View) state[1];
      JoinPoint point = (JoinPoint) state[2];

      MenuItemClickListener.handleClick(inst, view, point);

      return null;
    }
  }
}

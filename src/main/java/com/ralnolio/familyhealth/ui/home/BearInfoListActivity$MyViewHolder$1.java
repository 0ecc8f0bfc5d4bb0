package com.ralnolio.familyhealth.ui.home;

import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.mode.MedicalKitUserBean;

import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Row click listener that keeps single selection over the record list shared with the adapter.
 */
class BearInfoListActivity$MyViewHolder$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPointcut = null;
    final List bearList;
    final BearInfoListActivity.MyViewHolder holder;

    BearInfoListActivity$MyViewHolder$1(BearInfoListActivity.MyViewHolder myViewHolder, List list) {
        this.holder = myViewHolder;
        this.bearList = list;
    }

    static final void handleSelect(BearInfoListActivity$MyViewHolder$1 listener, View view, JoinPoint joinPoint) {
        // Every record is cleared first, so at most one stays selected, the one submitBind finds.
        Iterator iterator = listener.bearList.iterator();
        while (iterator.hasNext()) {
            ((MedicalKitUserBean) iterator.next()).isSelect = false;
        }
        // holder.bean is the record last bound to this row, so the tap selects what the row
        // currently shows.
        listener.holder.bean.isSelect = true;
        // A full refresh is needed because the previously selected row can be anywhere and must
        // redraw its unchecked icon.
        listener.holder.activity.recyclerView.getAdapter().notifyDataSetChanged();
    }

    // 描述 onClick 执行点的静态连接点，供点击切面使用
    private static void initPointcut() {
        Factory factory = new Factory("BearInfoListActivity.java", BearInfoListActivity$MyViewHolder$1.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.BearInfoListActivity$MyViewHolder$1", "android.view.View", "v", "", "void"), 292);
    }

    static {
        // Runs at class load, so clickPointcut is set before the first click.
        initPointcut();
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, view, joinPoint};
            // handleSelect runs only through the closure given to SingleClickAspect.
            singleClickAspect.aroundClick(new BearInfoListActivity$MyViewHolder$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出切面中的受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package com.ralnolio.familyhealth.ui.message.adapter;

import android.content.Intent;
import android.view.View;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.ui.mine.NotificationListActivity;
import com.ralnolio.familyhealth.utils.PreUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Row click listener whose body runs only through SingleClickAspect.
 */
class SystemNotiAdapter$1 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final SystemNotiAdapter adapter;

    static {
        // Runs when the class loads, so the static part is set before any onClick builds a join
        // point from it.
        initStaticPart();
    }

    private static void initStaticPart() {
        Factory factory = new Factory("SystemNotiAdapter.java", SystemNotiAdapter$1.class);
        // The signature describes onClick(View) on this class, matching the join point built in
        // onClick.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.message.adapter.SystemNotiAdapter$1", "android.view.View", "view", "", "void"), 71);
    }

    SystemNotiAdapter$1(SystemNotiAdapter systemNotiAdapter) {
        this.adapter = systemNotiAdapter;
    }

    // The click runs through SingleClickAspect, which decides whether onClickAction is executed.
    @Override
    public void onClick(View view) {
        try {
            JoinPoint factory = Factory.makeJP(ajc$tjp_0, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // Order of this array is what the closure reads back by index.
            Object[] state = new Object[]{this, view, factory};
            aspect.aroundClick(new SystemNotiAdapter$1$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Clears the stored "notifyNumber" count before opening the full notification list.
     */
    static final void onClickAction(SystemNotiAdapter$1 systemNotiAdapter$1, View view, JoinPoint joinPoint) {
        PreUtils.getInstance().put("notifyNumber", 0);
        systemNotiAdapter$1.adapter.context.startActivity(new Intent(systemNotiAdapter$1.adapter.context, NotificationListActivity.class));
    }
}

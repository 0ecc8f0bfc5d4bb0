// Stand-in for the cn.leo.click library (single-click guard): the around advice that the woven
// click handlers call. It runs the handler through joinPoint.proceed() unless the same view (or,
// without a view argument, the same join point) was clicked less than the interval ago.
package cn.leo.click;

import android.os.SystemClock;
import android.view.View;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.reflect.Method;

public class SingleClickAspect {
    /** Interval used when the handler carries no readable @SingleClick value. */
    static final long DEFAULT_INTERVAL = 500;

    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    /** What was clicked last (the view, or the join point's static part) and when. */
    private Object lastKey;
    private long lastClickTime;

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * Around advice: proceeds with the click, or drops it when it repeats the last accepted click
     * on the same target within the interval.
     */
    public void aroundClick(ProceedingJoinPoint joinPoint) throws Throwable {
        Object key = null;
        Object[] args = joinPoint.getArgs();
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof View) {
                    key = arg;
                    break;
                }
            }
        }
        if (key == null) {
            key = joinPoint.getStaticPart();
        }
        long now = SystemClock.elapsedRealtime();
        synchronized (this) {
            if (key == lastKey && now - lastClickTime < intervalOf(joinPoint)) {
                return;
            }
            lastKey = key;
            lastClickTime = now;
        }
        joinPoint.proceed();
    }

    private static long intervalOf(ProceedingJoinPoint joinPoint) {
        try {
            Signature signature = joinPoint.getSignature();
            if (signature instanceof MethodSignature) {
                Method method = ((MethodSignature) signature).getMethod();
                SingleClick singleClick = method == null ? null : method.getAnnotation(SingleClick.class);
                if (singleClick != null) {
                    return singleClick.value();
                }
            }
        } catch (Throwable ignored) {
            // The woven method could not be resolved; the default interval applies.
        }
        return DEFAULT_INTERVAL;
    }
}

/*
 * Shows a short "points earned" tip over an activity's content. The callbacks of completeTask and
 * fetchTask both feed handleTaskResponse, which parses a TaskInfoBean and passes it to showTip.
 * showTip fills the two texts and then does one of two things: it shows the tip for 3000 ms, or,
 * while suspend() is in effect, it parks the task so that resume() shows the tip later. The go
 * button opens the points screen, and its click is routed through the single-click aspect.
 */
package com.ralnolio.familyhealth.ui.points;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.TaskInfoBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.ValidateUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class HandlerTaskSuccessTip {

    /**
     * Inflated once in the constructor and reused for every tip; after that only its visibility
     * changes.
     */
    private View tipView;
    private TextView pointsNumText, pointsText, goButton;
    /**
     * Set by suspend and cleared by resume. While it is true, showTip stores the task instead of
     * showing the tip.
     */
    private boolean suspended = false;
    /**
     * Non-null only between a showTip made during suspension and the next resume. resume uses it
     * only as a flag, because the texts were already set when it was stored.
     */
    TaskInfoBean pendingTask;

    public HandlerTaskSuccessTip(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        ViewGroup rootContainer = (ViewGroup) activity.getWindow().getDecorView();
        // Inflating with attachToRoot false only borrows layout params from the decor view. The
        // view is then attached to the second child of the decor view's first child, and both of
        // those must exist and be ViewGroups.
        tipView = LayoutInflater.from(activity).inflate(R.layout.view_task_tip, rootContainer, false);
        ((ViewGroup)(((ViewGroup) rootContainer.getChildAt(0)).getChildAt(1))).addView(tipView);
        ((ViewGroup)(((ViewGroup) rootContainer.getChildAt(0)).getChildAt(1))).requestLayout();
        pointsNumText = tipView.findViewById(R.id.v_points_num);
        pointsText = tipView.findViewById(R.id.v_points_text);
        goButton = tipView.findViewById(R.id.v_points_go);
        goButton.setOnClickListener(new HandlerTaskSuccessTip.GoButtonClickListener(this));
    }

    /**
     * Reports the task for the given day as done. On success the response carries the tip to show;
     * a failure does nothing.
     */
    public void completeTask( int indexDay,String taskRelId) {
        InterfaceAPI.getInstance().completeTask(indexDay, taskRelId, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                handleTaskResponse(result);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorInfo) {

            }
        });
    }




    /**
     * Asks for the tip of the given day and takes the same path as completeTask; a failure does
     * nothing.
     */
    public void fetchTask(int indexDay){
        InterfaceAPI.getInstance().getTaskTip(indexDay, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                handleTaskResponse(result);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorInfo) {

            }
        });

    }

    /**
     * Parses the response data as a TaskInfoBean. The field of the same name is set only by
     * showTip.
     */
    public void handleTaskResponse(JsonResponse result){
        TaskInfoBean pendingTask = result.getData(new TypeToken<TaskInfoBean>() {});
        showTip(pendingTask);
    }

    /**
     * A null task becomes an empty bean, which fails the name check and shows nothing. Example:
     * tipTaskVal 5 with a non-empty tipTaskName gives "+5壹豆，" followed by the name.
     */
    public void showTip(TaskInfoBean task){
        if (task==null){
            task = new TaskInfoBean();
        }
        if (ValidateUtil.isNotEmpty((Object) task.tipTaskName)) {
            pointsNumText.setText("+"+task.tipTaskVal+"壹豆，");
            pointsText.setText(task.tipTaskName);
            // The texts are set before this check, so a parked tip keeps the latest texts. A
            // second tip that arrives during suspension replaces the first.
            if(suspended){
                this.pendingTask = task;
            }else {
                tipView.setVisibility(View.VISIBLE);
                // Each show posts its own hide on the tip view's queue, 3000 ms later.
                tipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }

    /**
     * Defers tips until resume; showTip still updates the texts in the meantime.
     */
    public void suspend(){
        suspended = true;
    }

    /**
     * Shows at most one deferred tip, then clears both the parked task and the flag, so later tips
     * show right away.
     */
    public void resume(){
        if(pendingTask!=null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(View.GONE);
                }
            }, 3000);
            pendingTask = null;
        }
        suspended = false;
    }

    /**
     * Static nested class that reaches the tip only through its explicit field; an accepted click
     * opens the points screen.
     */
    static class GoButtonClickListener implements View.OnClickListener {
        /**
         * Static description of the onClick execution, built once by initJoinPoints in the static
         * initializer and wrapped in a fresh join point on each click.
         */
        private static JoinPoint.StaticPart onClickStaticPart = null;
        final HandlerTaskSuccessTip tip;

        GoButtonClickListener(HandlerTaskSuccessTip handlerTaskSuccessTip) {
            tip = handlerTaskSuccessTip;
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("HandlerTaskSuccessTip.java", HandlerTaskSuccessTip.GoButtonClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.points.HandlerTaskSuccessTip$GoButtonClickListener", "android.view.View", "v", "", "void"), 50);
        }

        static {
            // Runs at class load, so onClickStaticPart is set before the first click.
            initJoinPoints();
        }

        /**
         * Runs only when the aspect proceeds. MyPointsActivity.start then picks the points screen
         * or the login screen.
         */
        static final void handleClick(HandlerTaskSuccessTip.GoButtonClickListener listener, View v, JoinPoint joinPoint) {
            MyPointsActivity.start(v.getContext());
        }

        // the click goes through the single-click aspect, which decides whether handleClick runs
        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
                SingleClickAspect d= SingleClickAspect.aspectOf();
                // Packs the listener, the view and the join point into the closure state, in the
                // order that run unpacks them.
                d.aroundClick(new HandlerTaskSuccessTip.GoButtonClickClosure(new Object[]{this,v,joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable tw) {
                // sneakyThrow never returns normally; writing throw here only lets the method end.
                throw sneakyThrow(tw);
            }
        }

        // rethrows a checked throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast to the erased T is unchecked, so the original throwable leaves as it is.
            throw (T) throwable;
        }


    }

    /**
     * Holds the listener, the view and the join point. Its run passes them to
     * HandlerTaskSuccessTip.GoButtonClickListener.handleClick.
     */
    public static class GoButtonClickClosure extends AroundClosure {
        public GoButtonClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // The args parameter is ignored: index 0 of the state is the listener, 1 is the view
            // and 2 is the join point.
            Object[] state = this.state;
            HandlerTaskSuccessTip.GoButtonClickListener.handleClick((HandlerTaskSuccessTip.GoButtonClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

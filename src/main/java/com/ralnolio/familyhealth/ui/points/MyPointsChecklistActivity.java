/*
 * Points history screen. A RecyclerView shows rows of the shared checklist list through MyAdapter,
 * wrapped in a LoadMoreAdapterWrapper. Each load-more request from the wrapper calls
 * loadChecklistPage, which fetches page pageNo, hands the rows to the wrapper's appendData
 * together with checklist, and moves to the next page. A failed request shows the error view.
 */
package com.ralnolio.familyhealth.ui.points;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BaseListBean;
import com.ralnolio.familyhealth.mode.PointsChecklistBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.LoadMoreAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class MyPointsChecklistActivity extends BaseActivity implements View.OnClickListener {

    private static JoinPoint.StaticPart onClickStaticPart = null;
    private RecyclerView recyclerView;
    private View errorView;
    /**
     * The next page to request. It starts at 1 and grows by one only after a successful append, so
     * a retry after a failure asks for the same page.
     */
    int pageNo=1;
    LoadMoreAdapterWrapper adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyPointsChecklistActivity.class));
    }
    /**
     * Backing list shared by MyAdapter and appendData; the adapter reads its positions directly
     * from this list.
     */
    List<PointsChecklistBean> checklist=new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mypoints_checklist;
    }

    @Override
    protected void initViews() {
        setupToolbar("","壹豆明细","",true);
        recyclerView = findViewById(R.id.v_recyclerview);
        errorView=findViewById(R.id.error_replay);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        // Every load-more request from the wrapper fetches the next page through loadChecklistPage.
        adapter=new LoadMoreAdapterWrapper(new MyAdapter(),new LoadMoreAdapterWrapper.RequestToLoadMoreListener(){
            @Override
            public void onLoadMoreRequested() {
                loadChecklistPage();
            }
        });

        // No page is requested directly here; fetching starts from the wrapper's listener.
        recyclerView.setAdapter(adapter);
    }

    private void loadChecklistPage() {
        // Uses pageNo as it is when the request starts. The increment happens only in the success
        // callback.
        InterfaceAPI.getInstance().getPointsChecklist(pageNo, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                BaseListBean<PointsChecklistBean> pointsChecklistBeanBaseListBean=result.getData(new TypeToken<BaseListBean<PointsChecklistBean>>() {});
                if (ValidateUtil.isEmpty(pointsChecklistBeanBaseListBean.dataList)&&pageNo==1){

                    throw  new NullPointerException();
                }
                // Passes the shared list and the new rows to the wrapper. pageNo advances only
                // after this call returns, so an exception here keeps the same page.
                adapter.appendData(checklist,pointsChecklistBeanBaseListBean.dataList);
                pageNo++;

            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorInfo) {
                // Shows the error view and leaves the page number unchanged.
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    // the click goes through the single-click aspect, which decides whether handleClick runs
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            // Packs the activity, the view and the join point in the order ClickClosure.run
            // unpacks them.
            aspect.aroundClick(new MyPointsChecklistActivity.ClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("MyPointsChecklistActivity.java", MyPointsChecklistActivity.class);
        // Static description of onClick, built once at class load.
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.points.MyPointsChecklistActivity", "android.view.View", "v", "", "void"), 107);
    }
    static {
        initJoinPoints();
    }

    static final void handleClick(MyPointsChecklistActivity activity, View v, JoinPoint joinPoint) {
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to an erased T rethrows the original throwable without a throws
        // clause.
        throw (T) throwable;
    }



    /**
     * Inner, not static, so it can read the activity's checklist; its item count is the list size.
     */
    public class MyAdapter extends RecyclerView.Adapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passes the parent along, and MyHolder inflates the row against it.
            return new MyHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ((MyHolder) holder).bind(checklist.get(position));
        }


        @Override
        public int getItemCount() {
            return checklist.size();
        }

    }

    /**
     * Holds the three row texts. The constructor inflates item_points_checklist without attaching
     * it, leaving the attach to the RecyclerView.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView timeView;
        private final TextView pointsView;

        public MyHolder(View parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_checklist, (ViewGroup) parent, false));
            titleView = itemView.findViewById(R.id.v_title);
            timeView = itemView.findViewById(R.id.v_time);
            pointsView = itemView.findViewById(R.id.v_points);
        }

        public void bind(PointsChecklistBean bean) {
            titleView.setText(bean.taskName);
            timeView.setText(bean.createTime);
            // Positive values get a "+" and the opaque ARGB red, while negative values keep their
            // own minus. Example: 10 shows "+10" in red, -5 shows "-5" and 0 shows "0", both in
            // 0xFF999999 grey.
            pointsView.setText((bean.chgVal>0?"+":"")+bean.chgVal);
            pointsView.setTextColor(bean.chgVal>0?0xFFFE6265:0xFF999999);
        }
    }


    /**
     * Aspect closure whose state holds the activity, the view and the join point.
     */
    public static class ClickClosure extends AroundClosure {

        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            // The args parameter is ignored; run reads the state captured at construction.
            Object[] state = this.state;
            MyPointsChecklistActivity.handleClick((MyPointsChecklistActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }

    }
}

/*
 * Shows a paged list of blood-pressure measurements loaded from the server. initViews looks up the
 * list and error views. initData then wraps MyAdapter in a LoadMoreAdapterWrapper whose load-more
 * callback calls loadNextPage, so initViews must have run first. Each successful page is appended
 * into dataList, which MyAdapter reads and MyHolder renders row by row. ClickClosure hands its
 * stored click arguments to handleClick.
 */
package com.ralnolio.familyhealth.ui.devices.blood;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BaseListBean;
import com.ralnolio.familyhealth.mode.BloodCheckInfoBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.LoadMoreAdapterWrapper;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BloodChecklistActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View        errorView;
    LoadMoreAdapterWrapper loadMoreAdapter;
    /**
     * Page to request next; it starts at 1 and moves forward only after a page has been appended,
     * so a failed request asks for the same page again on the next load-more.
     */
    int pageIndex = 1 ;

    /**
     * Backing list shared by MyAdapter, which reads it, and loadMoreAdapter.appendData, which adds
     * each fetched page to it.
     */
    List<BloodCheckInfoBean> dataList = new ArrayList<>();


    public static void start(Context context){
        Intent starter = new Intent(context, BloodChecklistActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_blood_checklist;
    }

    @Override
    protected void initData() {
        // The wrapper decides when more rows are needed, and its callback is the only path that
        // triggers loadNextPage.
        loadMoreAdapter=new LoadMoreAdapterWrapper(new MyAdapter(), new LoadMoreAdapterWrapper.RequestToLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }


    private void loadNextPage() {
        // The response data is parsed as a BaseListBean of BloodCheckInfoBean using a TypeToken,
        // so the generic element type survives deserialization.
        InterfaceAPI.getInstance().getBloodCheckList(pageIndex, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                BaseListBean<BloodCheckInfoBean> bloodCheckInfoBean=result.getData(new TypeToken<BaseListBean<BloodCheckInfoBean>>(){});
                // An empty first page ends the callback with a thrown exception before anything is
                // appended or pageIndex changes; empty later pages are still passed to appendData.
                if (ValidateUtil.isEmpty(bloodCheckInfoBean.dataList) && pageIndex ==1){
                    //第一页就没有数据
                    throw new NullPointerException();
                }
                loadMoreAdapter.appendData(dataList,bloodCheckInfoBean.dataList);
                pageIndex++;
            }

            @Override
            public void onReqFailed(JsonResponse resultDecode, String des) {
                // Failure only reveals the error view and leaves dataList and pageIndex unchanged.
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    protected void initViews() {
        setupToolbar("","测量记录","",true);
        recyclerView = findViewById(R.id.v_recyclerview);
        errorView = findViewById(R.id.error_replay);
    }


    @SingleClick()
    @Override
    public void onClick(View v) {

    }

    // Click body run through the single-click aspect
    static final void handleClick(BloodChecklistActivity activity, View view, JoinPoint point) {
    }

    @Override
    protected void initListeners() {
    }


    public class MyHolder extends RecyclerView.ViewHolder{

        private final TextView titleView;
        private final TextView descView;
        private final TextView timeView;
        private final TextView statusView;

        public MyHolder(View parent) {
            // Inflates the row layout against the parent without attaching it, because
            // RecyclerView attaches holder views itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_bloodlist, (ViewGroup) parent, false));
            titleView= itemView.findViewById(R.id.v_title);
            descView= itemView.findViewById(R.id.v_desc);
            statusView= itemView.findViewById(R.id.v_status);
            timeView = itemView.findViewById(R.id.v_time);

        }

        public void bind(BloodCheckInfoBean bean) {
            // For example, shrinkp 120 and diastolep 80 give a title ending in 120/80.
            titleView.setText("血压:"+bean.shrinkp+"/"+bean.diastolep);
            descView.setText("心率:"+bean.heart);
            timeView.setText(bean.createTime);
            // results 0 selects the low label and 1 the normal label; any other value, such as 2
            // or -1, falls to the high label, and low and high share one text color.
            if (bean.results == 0) {
                statusView.setText("血压偏低");
                statusView.setTextColor(0xffff5862);

            } else if (bean.results == 1) {
                statusView.setText("血压正常");
                statusView.setTextColor(0xff01d750);
            }else {
                statusView.setText("血压偏高");
                statusView.setTextColor(0xffff5862);

            }

        }
    }
    public class MyAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates MyHolder, whatever the
            // view type.
            MyHolder myHolder= (MyHolder) holder;
            // position indexes dataList directly, so rows follow the order in which pages were
            // appended.
            myHolder.bind(dataList.get(position));

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }


    public static class ClickClosure extends AroundClosure {
        public ClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            // state holds the activity, the view and the join point in that order; the args passed
            // to run are ignored.
            BloodChecklistActivity.handleClick((BloodChecklistActivity) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

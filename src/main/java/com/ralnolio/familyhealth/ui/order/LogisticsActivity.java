/*
 * Shows one order's logistics. The order id and consultant flag come from the intent extras.
 * getOrderLogistics returns the carrier, waybill number and trace, and the trace fills a list
 * whose first row is highlighted. loadData and the requestData override run the same request. An
 * empty trace shows the no-data panel with a logistics message, and a failed request toasts and
 * shows the network error view.
 */
package com.ralnolio.familyhealth.ui.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.LogisticsInfo;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseNetworkActivity;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流信息：承运公司、运单号和物流轨迹
 * 参数：orderId 订单id，is_consultant_order 是否顾问订单
 */
public class LogisticsActivity extends BaseNetworkActivity {

    private TextView expressCompanyText;
    private TextView expressNoText;
    private RecyclerView traceRecycler;
    private TraceAdapter traceAdapter;
    /**
     * Shared with TraceAdapter, and cleared and refilled in place on each response.
     */
    private List<OrderDetailInfo.OrderLogistics> traceList = new ArrayList<>();

    private int orderId;
    private boolean consultantOrder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logistics;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.logistics_title), "", true);
        Bundle bundle = getIntent().getExtras();
        // Without extras, orderId stays 0 and consultantOrder stays false, and the request is
        // still sent with those values.
        if (bundle != null) {
            orderId = bundle.getInt(OrderDetailsActivity.ORDER_ID_KEY);
            consultantOrder = bundle.getBoolean(OrderDetailsActivity.CONSULTANT_ORDER_KEY);
        }
        expressCompanyText = findViewById(R.id.tvExpressCompany);
        expressNoText = findViewById(R.id.tvExpressNo);
        traceRecycler = findViewById(R.id.rcLogisticsTrace);
        traceRecycler.setLayoutManager(new LinearLayoutManager(this));
        traceAdapter = new TraceAdapter();
        traceRecycler.setAdapter(traceAdapter);
    }

    @Override
    protected void loadData() {
        requestData();
    }

    @Override
    protected void requestData() {
        showLoading();
        InterfaceAPI.getInstance().getOrderLogistics(orderId, consultantOrder, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                LogisticsInfo info = result.getData(LogisticsInfo.class);
                // Cleared first so a repeated request does not append duplicate entries. A null
                // info or trace leaves it empty.
                traceList.clear();
                if (info != null && info.getTraceList() != null) {
                    traceList.addAll(info.getTraceList());
                }
                traceAdapter.notifyDataSetChanged();
                // A null response or an empty field shows "-" inside the formatted text.
                expressCompanyText.setText(getString(R.string.logistics_company, info == null || StringUtils.isEmpty(info.getExpressCompany()) ? "-" : info.getExpressCompany()));
                expressNoText.setText(getString(R.string.logistics_no, info == null || StringUtils.isEmpty(info.getExpressNo()) ? "-" : info.getExpressNo()));
                // The headers are filled even when the trace is empty.
                if (traceList.isEmpty()) {
                    showNoData();
                    setNoDataText(getString(R.string.logistics_nodata));
                } else {
                    hideNoData();
                }
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
                // The list and headers keep what they showed before.
                showNetworkError();
            }
        });
    }

    /**
     * 物流轨迹，第一条为最新状态并高亮
     */
    private class TraceAdapter extends RecyclerView.Adapter<TraceHolder> {

        @NonNull
        @Override
        public TraceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TraceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logistics_trace, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TraceHolder holder, int position) {
            OrderDetailInfo.OrderLogistics trace = traceList.get(position);
            holder.statusText.setText(trace.getStatus());
            holder.timeText.setText(trace.getTraceTime());
            // Each bind sets the colour for both cases, because a recycled holder may have shown
            // the latest entry before. The dot takes the same colour as the status text.
            int color = getResources().getColor(position == 0 ? R.color.logistics_trace_latest : R.color.logistics_trace_normal);
            holder.statusText.setTextColor(color);
            holder.dotView.setBackgroundColor(color);
        }

        @Override
        public int getItemCount() {
            return traceList.size();
        }
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    private static class TraceHolder extends RecyclerView.ViewHolder {
        private TextView statusText;
        private TextView timeText;
        private View dotView;

        TraceHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.tvTraceStatus);
            timeText = itemView.findViewById(R.id.tvTraceTime);
            dotView = itemView.findViewById(R.id.vTraceDot);
        }
    }
}

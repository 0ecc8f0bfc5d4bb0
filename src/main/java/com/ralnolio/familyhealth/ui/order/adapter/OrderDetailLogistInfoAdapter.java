package com.ralnolio.familyhealth.ui.order.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the logistics trace entries of one order. The button on every row opens the logistics page
 * for the whole order, not for that single entry.
 */
public class OrderDetailLogistInfoAdapter extends RecyclerView.Adapter<OrderDetailLogistInfoAdapter.ViewHolder> {

    private List<OrderDetailInfo.OrderLogistics> logisticsList = new ArrayList<>();

    Context context;
    int orderId;
    boolean isConsultantOrder;

    public OrderDetailLogistInfoAdapter(Context context, List<OrderDetailInfo.OrderLogistics> logisticsList, boolean isConsultantOrder) {
        this.context = context;
        this.logisticsList = logisticsList;
        this.isConsultantOrder = isConsultantOrder;
    }

    /**
     * Replaces the list reference and sets the order id that every row's button sends. Until this
     * is called, orderId keeps its int default of 0.
     */
    public void updateLogistics(List<OrderDetailInfo.OrderLogistics> data, int orderId) {
        logisticsList = data;
        this.orderId = orderId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrderDetailLogistInfoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderDetailLogistInfoAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    public ViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_detail_logistics_info, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Every bind sets a listener again, because a recycled holder would otherwise keep its old
     * one. The listener reads orderId and isConsultantOrder from the adapter when clicked, so the
     * latest updateLogistics decides what every row sends.
     */
    public void bindItem(@NonNull ViewHolder holder, int position) {
        OrderDetailInfo.OrderLogistics info = logisticsList.get(position);
        holder.statusText.setText(info.getStatus());
        holder.timeText.setText(info.getTraceTime());
        holder.lookLogisticsView.setOnClickListener(new OrderDetailLogistInfoAdapter$1(this));
    }

    @Override
    public int getItemCount() {
        return logisticsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout lookLogisticsView;
        private TextView statusText, timeText;

        ViewHolder(View itemView) {
            super(itemView);
            lookLogisticsView = itemView.findViewById(R.id.rlLookLogistics);
            statusText = itemView.findViewById(R.id.tvLogisticsInfo);
            timeText = itemView.findViewById(R.id.tvLogisticsTime);
        }

    }
}

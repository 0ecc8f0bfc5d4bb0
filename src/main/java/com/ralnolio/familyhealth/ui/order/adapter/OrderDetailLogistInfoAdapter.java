/*
 * Shows an order's logistics trace in a RecyclerView, one row per entry with its status text and
 * trace time, and opens LogisticsActivity when a row's look-logistics area is tapped. Rows read
 * the list held by the adapter, and updateLogistics replaces that list together with the order id.
 * Each tap is wrapped in a closure and handed to SingleClickAspect.aroundClick. Only when that
 * closure runs does openLogisticsActivity build the intent from the adapter's context, order id
 * and consultant flag.
 */
package com.ralnolio.familyhealth.ui.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.OrderDetailInfo;
import com.ralnolio.familyhealth.ui.order.LogisticsActivity;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class OrderDetailLogistInfoAdapter extends RecyclerView.Adapter<OrderDetailLogistInfoAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy. It must be non-null because getItemCount calls
     * size on it. The constructor always replaces the empty ArrayList initializer.
     */
    private List<OrderDetailInfo.OrderLogistics> logisticsList = new ArrayList<>();

    Context context;
    /**
     * Stays 0 until updateLogistics is called, so a tap before that sends orderId 0 to
     * LogisticsActivity.
     */
    int orderId;
    boolean isConsultantOrder;

    public OrderDetailLogistInfoAdapter(Context context, List<OrderDetailInfo.OrderLogistics> logisticsList, boolean isConsultantOrder) {
        this.context = context;
        this.logisticsList = logisticsList;
        this.isConsultantOrder = isConsultantOrder;
    }

    /**
     * Swaps in the new list and order id, then redraws every row. The order id is set only here,
     * never in the constructor.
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

    public void bindItem(@NonNull ViewHolder holder, int position) {
        OrderDetailInfo.OrderLogistics info = logisticsList.get(position);
        holder.statusText.setText(info.getStatus());
        holder.timeText.setText(info.getTraceTime());
        // The listener keeps only the adapter, not the position, so every row opens the same
        // order's logistics using whatever orderId the adapter holds at tap time.
        holder.lookLogisticsView.setOnClickListener(new OrderDetailLogistInfoAdapter.LookLogisticsClickListener(this));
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

    /**
     * Splits a tap into two steps: onClick packs the listener, view and a join point into a
     * closure for SingleClickAspect, and that closure's run calls openLogisticsActivity.
     */
    static class LookLogisticsClickListener implements View.OnClickListener
    {

        /**
         * Built once by the static block when the class loads, before any onClick can pass it to
         * Factory.makeJP.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        private static void initJoinPoint()
        {
            Factory factory = new Factory("OrderDetailLogistInfoAdapter.java",
                    OrderDetailLogistInfoAdapter.LookLogisticsClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                    "onClick", "com.ralnolio.familyhealth.ui.order.adapter.OrderDetailLogistInfoAdapter$LookLogisticsClickListener",
                    "android.view.View", "view", "", "void"), 57);
        }

        static
        {
            initJoinPoint();
        }

        final OrderDetailLogistInfoAdapter adapter;

        LookLogisticsClickListener( OrderDetailLogistInfoAdapter orderDetailLogistInfoAdapter )
        {
            this.adapter = orderDetailLogistInfoAdapter;

        }

        //查看物流
        static final void openLogisticsActivity( OrderDetailLogistInfoAdapter.LookLogisticsClickListener listener, View v,
                                                 JoinPoint joinPoint )
        {
            // The extras carry the adapter's current values. For example, after
            // updateLogistics(list, 42) on an adapter built with isConsultantOrder true, the
            // activity gets orderId 42 and is_consultant_order true.
            Intent intent = new Intent( listener.adapter.context, LogisticsActivity.class );
            Bundle bundle = new Bundle();
            bundle.putInt( "orderId", listener.adapter.orderId );
            bundle.putBoolean( "is_consultant_order", listener.adapter.isConsultantOrder );
            intent.putExtras( bundle );
            listener.adapter.context.startActivity( intent );

        }

        @Override
        public void onClick( View view )
        {
            try
            {
                JoinPoint joinpoint = Factory.makeJP( clickJoinPoint, this, this, view );
                SingleClickAspect singleClickAspect = SingleClickAspect.aspectOf();
                // run casts state[0], state[1] and state[2] back to listener, view and join point,
                // so this array order must match.
                Object[] state =
                        { this, view, joinpoint };
                singleClickAspect.aroundClick(
                        new OrderDetailLogistInfoAdapter.LookLogisticsClickClosure(
                                state ).linkClosureAndJoinPoint( 0x11010 ) );
            }
            catch( Throwable throwable )
            {
                // rethrow never returns normally. Writing throw before it lets onClick compile,
                // while any checked exception from the aspect passes out unchanged.
                throw rethrow( throwable );
            }
        }

        //把受检异常原样抛出
        private static <T extends Throwable> RuntimeException rethrow( Throwable throwable ) throws T
        {
            // T is inferred at the call site, so the unchecked cast lets the original throwable
            // object be thrown as is.
            throw ( T ) throwable;
        }

    }

    /**
     * Carries the listener, view and join point captured in onClick. The logistics screen opens
     * only when the aspect calls run.
     */
    public static class LookLogisticsClickClosure extends AroundClosure
    {
        public LookLogisticsClickClosure( Object[] args )
        {
            super( args );
        }

        @Override
        public Object run( Object[] args )
        {
            Object[] state = this.state;
            OrderDetailLogistInfoAdapter.LookLogisticsClickListener.openLogisticsActivity( ( OrderDetailLogistInfoAdapter.LookLogisticsClickListener ) state[0],
                    ( View ) state[1], ( JoinPoint ) state[2] );
            return null;
        }

    }
}

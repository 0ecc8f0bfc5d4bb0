/*
 * Displays system notification rows with a title, time, content, a Glide-loaded icon and a red
 * unread badge. The adapter keeps the list reference it is given in the constructor or setData and
 * reads it directly on each bind. Each row click goes through SingleClickAspect.aroundClick using
 * a JoinPoint and a RowClickClosure. When the aspect runs the closure, onClickAction resets the
 * stored "notifyNumber" to 0 and opens NotificationListActivity.
 */
package com.ralnolio.familyhealth.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.SystemNotiticationInfo;
import com.ralnolio.familyhealth.ui.mine.NotificationListActivity;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.widget.DragPointView;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class SystemNotiAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list reference. The initial ArrayList is replaced as soon as the
     * constructor runs.
     */
    private List<SystemNotiticationInfo> items = new ArrayList<>();
    Context context;

    public SystemNotiAdapter(Context context, List<SystemNotiticationInfo> messageCountInfos) {
        this.context = context;
        this.items = messageCountInfos;
    }

    /**
     * Swaps the reference and redraws every row. There is no per-item diffing.
     */
    public void setData(List<SystemNotiticationInfo> messageCountInfos) {
        this.items = messageCountInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while RecyclerView itself adds the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_notification_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SystemNotiticationInfo info = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleView.setText(info.getName());
        viewHolder.timeView.setText(info.getCreateTime());
        viewHolder.contentView.setText(info.getContent());
        Glide.with(context).load(info.getIcon()).into(viewHolder.iconView);
        int unReadNum = info.getCount();
        // A count of 0 or less hides the badge. 1 to 99 shows the exact number, so 5 gives "5".
        // 100 or more shows " 99+", so 250 gives " 99+".
        viewHolder.redDot.setVisibility(unReadNum > 0 ? View.VISIBLE : View.GONE);
        if (unReadNum > 0 && unReadNum < 100) {
            viewHolder.redDot.setText(String.valueOf(unReadNum));
        } else {
            viewHolder.redDot.setText(" 99+");
        }
        // A new listener is made on every bind. It holds only the adapter, not the position, so
        // every row opens the same list activity.
        viewHolder.notiLayout.setOnClickListener(new SystemNotiAdapter.RowClickListener(this));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout notiLayout;
        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private DragPointView redDot;
        private ImageView iconView;
        ViewHolder(View itemView) {
            super(itemView);
            notiLayout = itemView.findViewById(R.id.rlNotiMsg);
            titleView = itemView.findViewById(R.id.tvMsgTitle);
            timeView = itemView.findViewById(R.id.tvTime);
            contentView = itemView.findViewById(R.id.tvSystemContent);
            redDot = itemView.findViewById(R.id.tvRedOval);
            iconView = itemView.findViewById(R.id.ivMsgIcon);
        }
    }

    /**
     * Static nested class, so it has no implicit outer reference; the adapter is passed in
     * explicitly for its context.
     */
    static class RowClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart onClickStaticPart = null;
        final SystemNotiAdapter adapter;

        static {
            // The static part, describing the onClick signature for the aspect's join points, is
            // built once when the class loads.
            initStaticPart();
        }

        private static void initStaticPart() {
            Factory factory = new Factory("SystemNotiAdapter.java", SystemNotiAdapter.RowClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.message.adapter.SystemNotiAdapter$RowClickListener", "android.view.View", "view", "", "void"), 71);
        }

        RowClickListener(SystemNotiAdapter systemNotiAdapter) {
            this.adapter = systemNotiAdapter;
        }

        // The click runs through SingleClickAspect, which decides whether onClickAction is executed.
        @Override
        public void onClick(View view) {
            try {
                // A fresh JoinPoint is made for each click, with this listener as both this and
                // target and the clicked view as the argument.
                JoinPoint factory = Factory.makeJP(onClickStaticPart, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The order here must match the casts in RowClickClosure.run: listener, then view,
                // then join point.
                Object[] state = new Object[]{this, view, factory};
                aspect.aroundClick(new SystemNotiAdapter.RowClickClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Any throwable from the aspect, checked or not, leaves onClick unchanged through
                // rethrow.
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static final void onClickAction(SystemNotiAdapter.RowClickListener listener, View view, JoinPoint joinPoint) {
            // The stored "notifyNumber" is set to 0 before the notification list is opened.
            PreUtils.getInstance().put("notifyNumber", 0);
            listener.adapter.context.startActivity(new Intent(listener.adapter.context, NotificationListActivity.class));
        }
    }

    /**
     * Carries the state array built in onClick. run ignores its own argument and unpacks
     * this.state instead.
     */
    public static class RowClickClosure extends AroundClosure {
        public RowClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] objects) {
            Object[] state = this.state;
            SystemNotiAdapter.RowClickListener.onClickAction((SystemNotiAdapter.RowClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

package com.ralnolio.familyhealth.ui.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.SystemNotiticationInfo;
import com.ralnolio.familyhealth.widget.DragPointView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per system notification type, with title, time, content, icon and an unread badge.
 */
public class SystemNotiAdapter extends RecyclerView.Adapter {
    private List<SystemNotiticationInfo> items = new ArrayList<>();
    Context context;

    public SystemNotiAdapter(Context context, List<SystemNotiticationInfo> messageCountInfos) {
        this.context = context;
        // Keeps the caller's list itself, not a copy.
        this.items = messageCountInfos;
    }

    /**
     * Swaps in a new list and redraws every row.
     */
    public void setData(List<SystemNotiticationInfo> messageCountInfos) {
        this.items = messageCountInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_system_notification_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SystemNotiticationInfo info = items.get(position);
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleView.setText(info.getName());
        viewHolder.timeView.setText(info.getCreateTime());
        viewHolder.contentView.setText(info.getContent());
        Glide.with(context).load(info.getIcon()).into(viewHolder.iconView);
        // The badge is hidden for counts of 0 or below.
        int unReadNum = info.getCount();
        viewHolder.redDot.setVisibility(unReadNum > 0 ? View.VISIBLE : View.GONE);
        // Counts from 1 to 99 are shown as numbers. 100 or more shows " 99+", for example 150
        // gives " 99+". Hidden badges get this text as well.
        if (unReadNum > 0 && unReadNum < 100) {
            viewHolder.redDot.setText(String.valueOf(unReadNum));
        } else {
            viewHolder.redDot.setText(" 99+");
        }
        // A new listener is made on each bind; it opens the same screen for every row.
        viewHolder.notiLayout.setOnClickListener(new SystemNotiAdapter$1(this));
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
}

/*
 * Binds the mine screen's list menu rows from item_mine_set, showing an icon and a name for each
 * item. Each row's click goes to a new MenuItemClickListener. That listener reads this adapter's
 * fragment and sessionId fields directly. updateMenus replaces the items and the session id
 * together, then redraws every row.
 */
package com.ralnolio.familyhealth.ui.mine.adapter;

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
import com.ralnolio.familyhealth.mode.MineInfoList;
import com.ralnolio.familyhealth.ui.mine.fragment.MineFragement;

import java.util.ArrayList;
import java.util.List;

public class MineMenuListAdapter extends RecyclerView.Adapter<MineMenuListAdapter.ViewHolder> {
    MineFragement fragment;
    private List<MineInfoList.MenuListInfos> infos = new ArrayList<>();
    /**
     * Null until updateMenus supplies it. MenuItemClickListener reads it when opening a chat.
     */
    String sessionId;

    public MineMenuListAdapter(MineFragement fragment, List<MineInfoList.MenuListInfos> infos) {
        this.fragment = fragment;
        this.infos = infos;
    }

    /**
     * Sets the list and sessionId before notifyDataSetChanged, so rows rebound after the refresh
     * see both new values.
     */
    public void updateMenus(List<MineInfoList.MenuListInfos> infos, String sessionId) {
        this.infos = infos;
        this.sessionId = sessionId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_mine_set, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final MineInfoList.MenuListInfos item = infos.get(position);
        Glide.with(fragment).load(item.getIcon()).into(viewHolder.icon);
        viewHolder.content.setText(item.getName());
        // The listener goes on the rlSet root and is rebuilt on each bind, so a recycled row acts
        // on its current item.
        viewHolder.menuRoot.setOnClickListener(new MenuItemClickListener(this, item));
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout menuRoot;
        private ImageView icon;
        private TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            menuRoot = itemView.findViewById(R.id.rlSet);
            icon = itemView.findViewById(R.id.ivIcon);
            content = itemView.findViewById(R.id.tvContent);
        }
    }
}

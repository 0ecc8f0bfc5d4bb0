package com.ralnolio.familyhealth.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.FamilyDisplaySet;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的家人管理RcyclerView适配器
 */

public class FamilyDisplaySetAdapter extends RecyclerView.Adapter {
    private List<FamilyDisplaySet.NoAttention> attentions = new ArrayList<>();
    private Context context;
    private IClickCListener clickListener;

    // Gives FamilyDisplaySetAdapter$1 access to the private notifyItemClick
    static void callNotifyItemClick(FamilyDisplaySetAdapter adapter, int userId) {
        adapter.notifyItemClick(userId);
    }

    /**
     * The list is kept by reference, not copied, and getItemCount needs it non-null.
     */
    public FamilyDisplaySetAdapter(Context context, List<FamilyDisplaySet.NoAttention> attentions) {
        this.context = context;
        this.attentions = attentions;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setAttentions(List<FamilyDisplaySet.NoAttention> List) {
        this.attentions = List;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView remarkText;
        private TextView sexText;
        private TextView ageText;
        private ImageView iconView;

        ViewHolder(View itemView) {
            super(itemView);
            remarkText = itemView.findViewById(R.id.tvDisplayRemak);
            sexText = itemView.findViewById(R.id.tvDisplaySex);
            ageText = itemView.findViewById(R.id.tvDisplayAge);
            iconView = itemView.findViewById(R.id.ivIcon);
            // Every row gets the same add icon when its holder is created, whatever its data.
            iconView.setImageResource(R.drawable.family_display_set_list_add);
        }
    }

    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_family_display_set_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        final FamilyDisplaySet.NoAttention attention = attentions.get(position);
        holder.remarkText.setText(attention.getRemark());

        // Gender 1 shows male and 2 shows female. Any other value shows an empty string.
        if (attention.getGender() == 1) {
            holder.sexText.setText(context.getString(R.string.male));
        } else if (attention.getGender() == 2) {
            holder.sexText.setText(context.getString(R.string.female));
        } else {
            holder.sexText.setText("");
        }
        // A null age shows an empty string. An age of 30 shows "30岁".
        holder.ageText.setText((attention.getAge() != null ? attention.getAge() + "岁" : ""));

        // A new listener per bind captures this row's attention, so a recycled holder reports the
        // current row.
        holder.iconView.setOnClickListener(new FamilyDisplaySetAdapter$1(this, attention));
    }

    @Override
    public int getItemCount() {
        return attentions.size();
    }

    /**
     * The value passed on is the tapped row's family user id, not an adapter position.
     * setClickListener must be called first, because clickListener is not checked for null.
     */
    private void notifyItemClick(int position) {
        clickListener.onClick(FamilyDisplaySetAdapter.this, position);
    }

    public void setClickListener(IClickCListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface IClickCListener {
        void onClick(FamilyDisplaySetAdapter adapter, int position);
    }
}

/*
 * Shows the recommend page's channel tags as a single-selection list whose rows switch between a
 * selected and an unselected text. Selection lives in each RecommendTagBean's isSelect flag inside
 * the list the caller passed in, so the adapter and the caller see the same flags. A click clears
 * every flag, sets the clicked tag's flag and rebinds all rows. Binding the selected row then
 * reports that tag through SelectListener, which is how the owner learns of a change.
 */
package com.ralnolio.familyhealth.ui.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.RecommendTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类简述：推荐页频道标签列表
 */
public class TabAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's own list object, so clicks change isSelect
     * on the caller's elements; a null list would fail in getItemCount.
     */
    private List<RecommendTagBean> tagList = new ArrayList<>();

    private final SelectListener listener;

    public TabAdapter(List<RecommendTagBean> tagList, SelectListener listener) {
        this.tagList = tagList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type is ignored because every row uses the same layout; the parent is passed on
        // so the holder can inflate against it.
        return new TabViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TabViewHolder holder = (TabViewHolder) viewHolder;
        holder.bind(tagList.get(i));
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView selectedText;
        private final TextView notSelectedText;
        private final View rightIcon;

        private RecommendTagBean tag;

        public TabViewHolder(@NonNull View parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_tab, (ViewGroup)parent, false));

            selectedText = itemView.findViewById(R.id.v_text_selected);
            notSelectedText = itemView.findViewById(R.id.v_text_not_select);
            rightIcon = itemView.findViewById(R.id.v_right_icon);

            itemView.setOnClickListener(this);
        }

        @Override
        @SingleClick
        public void onClick(View v) {
            // Resetting every tag before setting the clicked one leaves exactly one selected;
            // clicking the tab that is already selected repeats the whole cycle and still
            // notifies.
            for (RecommendTagBean t : outerAdapter().tagList) {
                t.isSelect = false;
            }

            tag.isSelect = true;
            outerAdapter().notifyDataSetChanged();
        }

        public void bind(RecommendTagBean tag) {
            this.tag = tag;
            selectedText.setText(tag.channelName);
            notSelectedText.setText(tag.channelName);

            if (tag.isSelect) {
                notSelectedText.setVisibility(View.GONE);
                selectedText.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.VISIBLE);
                // This fires on every bind of the selected row, not only after a click: the first
                // layout, each notifyDataSetChanged and a rebind after scrolling all report the
                // tag again.
                if (listener != null) {
                    listener.onSelect(this.tag);
                }
            } else {

                notSelectedText.setVisibility(View.VISIBLE);
                selectedText.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);

            }

        }

        private TabAdapter outerAdapter() {
            return TabAdapter.this;
        }
    }

    public interface SelectListener {
        void onSelect(RecommendTagBean tag);
    }
}

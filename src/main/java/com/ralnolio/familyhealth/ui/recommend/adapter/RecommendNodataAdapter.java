/*
 * Shows exactly one placeholder row for when the recommendation list has nothing to show. By
 * default the row keeps its inflated layout. When reload is enabled with a listener, the row
 * switches to a network error message and a visible reload button that calls the listener.
 */
package com.ralnolio.familyhealth.ui.recommend.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.utils.SmartLog;

public class RecommendNodataAdapter extends RecyclerView.Adapter {
    public static final String TAG = "RecommendAdapter";

    private boolean reloadEnabled;

    private View nodataView;

    OnReloadListener reloadListener;

    public interface OnReloadListener {
        void onReload(View v);
    }

    class Holder extends RecyclerView.ViewHolder {

        public Holder(View view) {
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_recommend_nodata, (ViewGroup)view, false));
            // The check runs when the holder is created, not on bind, so configureReload must be
            // called before the RecyclerView creates this row to take effect.
            if (isReloadEnabled() && reloadListener != null) {
                bindNodataView(itemView);
            }
        }

    }

    public boolean isReloadEnabled() {
        return reloadEnabled;
    }

    /**
     * Stores both settings for the next holder creation only; an existing row is not rebuilt.
     */
    public void configureReload(boolean enabled, OnReloadListener listener) {
        this.reloadEnabled = enabled;
        this.reloadListener = listener;
    }

    protected void bindNodataView(View self) {
        ((TextView) self.findViewById(R.id.tvNodataContent)).setText(self.getResources().getString(R.string.network_error));
        TextView tvReload = self.findViewById(R.id.btnNodata);
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setText(self.getResources().getString(R.string.reload));
        tvReload.setOnClickListener(new ReloadClickListener(this));
    }

    /**
     * Holds the adapter rather than the listener, so the listener current at click time is the one
     * called.
     */
    private static class ReloadClickListener implements View.OnClickListener {

        private final RecommendNodataAdapter adapter;

        private ReloadClickListener(RecommendNodataAdapter adapter) {
            this.adapter = adapter;
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            SmartLog.log("onReloadListener:" + String.valueOf(adapter.reloadListener));
            adapter.reloadListener.onReload(v);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

}

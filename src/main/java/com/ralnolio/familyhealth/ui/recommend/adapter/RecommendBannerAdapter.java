/*
 * Supplies a RecyclerView with one image card per banner. Each row loads its banner's image URL
 * through Glide. When tapped, it reports the banner's index to the listener set with
 * setOnBannerItemClickListener. The adapter overrides delegate to createMzViewHolder and
 * bindMzViewHolder, which do the actual work.
 */
package com.ralnolio.familyhealth.ui.recommend.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.leo.click.SingleClick;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.HomeBannerBean;
import com.ralnolio.familyhealth.widget.BannerLayout;

import java.util.List;

public class RecommendBannerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<HomeBannerBean> banners;
    BannerLayout.OnBannerItemClickListener itemClickListener;

    public RecommendBannerAdapter(Context context, List<HomeBannerBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MzViewHolder createMzViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_image2, parent, false);
        return new MzViewHolder(view);
    }

    public void bindMzViewHolder(MzViewHolder holder, final int position) {
        // A null or empty list leaves the row unbound and avoids a division by zero in the modulo.
        if(banners==null||banners.isEmpty()) return;
        // The modulo folds any position onto the list. With getItemCount equal to the list size it
        // leaves the position unchanged; a larger position, such as 7 with 3 banners, gives 1.
        final int realPos = position % banners.size();
        String imgUrl = banners.get(realPos).getImgUrl();
        ImageView img = holder.imageView;
        Glide.with(context).load(imgUrl).into(img);
        img.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives the
                // tap; without a listener the tap is ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(realPos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners != null ? banners.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMzViewHolder((MzViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMzViewHolder(parent, viewType);
    }

    class MzViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;

        MzViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}

/*
 * Binds a list of HomeBannerBean images into banner cards, sizing each card from the screen width
 * and loading the image url with Glide. bindItem reduces each position modulo the list size, so a
 * position past the end wraps back to the start. A tap on an image passes through
 * SingleClickAspect via BannerClickClosure into BannerClickListener.handleClick. handleClick
 * reports the wrapped index to the BannerLayout.OnBannerItemClickListener set with
 * setOnBannerItemClickListener, if one has been set.
 */
package com.ralnolio.familyhealth.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.leo.click.SingleClickAspect;

import com.bumptech.glide.Glide;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.HomeBannerBean;
import com.ralnolio.familyhealth.widget.BannerLayout;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class BannerAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount and bindItem both treat null as an empty list.
     */
    private List<HomeBannerBean> banners;
    private Context context;
    /**
     * Package-visible so that BannerClickListener.handleClick can read it; while it is null, taps
     * do nothing.
     */
    BannerLayout.OnBannerItemClickListener itemClickListener;

    class MzViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CardView cardView;

        MzViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            imageView = itemView.findViewById(R.id.image);
            // Card sizing needs the window metrics, so it only happens when the context is an
            // Activity; otherwise the layout's own sizes stay.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // Width is 85% and height 42.7% of the screen width. On a 1080 px wide screen the
                // card is 918 by 461 px, because the int cast truncates 461.16.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) (displayMetrics.widthPixels * 0.85),
                        (int) (displayMetrics.widthPixels * 0.427)
                );
                cardView.setLayoutParams(params);
            }
        }
    }

    public BannerAdapter(Context context, List<HomeBannerBean> banners) {
        this.context = context;
        this.banners = banners;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MzViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_image using the parent's layout params without attaching it to the parent,
        // as RecyclerView requires.
        return new MzViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    public void bindItem(MzViewHolder holder, final int position) {
        // Returning early keeps the modulo below from dividing by zero.
        if (banners == null || banners.isEmpty()) {
            return;
        }
        // 数据绑定
        final int P = position % banners.size();
        String imgUrl = banners.get(P).getImgUrl();
        ImageView img = holder.imageView;

        Glide.with(context).load(imgUrl).into(img);
        // A new listener is created on each bind, so a recycled view reports its current index.
        img.setOnClickListener(new BannerAdapter.BannerClickListener(this, P));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((MzViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Because the count equals the list size, the modulo in bindItem leaves every position it
        // receives from RecyclerView unchanged.
        return banners != null ? banners.size() : 0;
    }

    /**
     * Keeps the adapter and the already wrapped index, so the static handleClick can reach both.
     */
    static class BannerClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart staticPart = null;
        final  BannerAdapter adapter;
        final  int position;

        static {
            initJoinPoint();
        }

        BannerClickListener(BannerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        private static void initJoinPoint() {
            Factory factory = new Factory("BannerAdapter.java", BannerAdapter.BannerClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.adapter.BannerAdapter$BannerClickListener", "android.view.View", "v", "", "void"), 57);
        }

        /**
         * Reports the wrapped index stored at bind time, not the holder's current adapter
         * position.
         */
        static final void handleClick(BannerAdapter.BannerClickListener listener, View view, JoinPoint joinPoint) {
            if(listener.adapter.itemClickListener != null) {
                listener.adapter.itemClickListener.onItemClick(listener.position);
            }
        }

        // Lets SingleClickAspect decide whether handleClick runs for this click.
        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The order must match the indices read in BannerAdapter.BannerClickClosure.run.
                Object[] state = new Object[]{this, view, joinPoint};
                // aroundClick receives the linked closure, which calls handleClick with the three
                // state entries.
                aspect.aroundClick((new BannerAdapter.BannerClickClosure(state)).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Rethrows without wrapping, because onClick cannot declare checked exceptions.
                throw sneakyThrow(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Unpacks the state array by index (0 listener, 1 view, 2 join point) and calls handleClick;
     * the args parameter is not read.
     */
    public static class BannerClickClosure extends AroundClosure {
        public BannerClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            BannerAdapter.BannerClickListener.handleClick((BannerAdapter.BannerClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}

/*
 * Feeds a RecyclerView a list of fixed header holders followed by recommendation rows, each shown
 * as either an article row or a video row. getItemViewType maps a position to a type,
 * onCreateViewHolder turns that type back into a header or a new row holder, and onBindViewHolder
 * fills rows from the bean list offset by the header count. Tags are drawn as rounded chips
 * through buildTagSpans and RoundBackgroundColorSpan. While the adapter is attached, a scroll
 * listener releases the shared GSYVideoManager playback once a video started under this adapter's
 * TAG leaves the visible range.
 */
package com.ralnolio.familyhealth.ui.recommend.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.RecommendBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.ui.recommend.VideoDetailsActivity;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.widget.videoplay.SampleCoverVideo;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {
    public static final String TAG = RecommendAdapter.class.getSimpleName();
    /**
     * Caller-supplied holders shown above the beans, in the order they were added; the same
     * instance is returned whenever its position's view type is created.
     */
    private List<RecyclerView.ViewHolder> headerHolders = new ArrayList<>();
    private List<RecommendBean> beans = new ArrayList<>();
    /**
     * Row types sit at the top of the int range so they cannot collide with header types, which
     * are the header positions 0, 1, 2 and so on.
     */
    private static final int TYPE_ARTICLE = Integer.MAX_VALUE - 1;
    private static final int TYPE_VIDEO = Integer.MAX_VALUE;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Row for a bean whose typeCont is not 2: a title, optional tag chips and an image loaded from
     * pageUrl; tapping it logs the click and opens shareUrl in a web view.
     */
    public static class RecommendArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tagView, titleView;
        private final ImageView imageView;
        private final View divider;

        public RecommendArticleHolder(View view) {
            // The passed view is the RecyclerView parent, so the cast to ViewGroup must hold; the
            // row inflates its own layout against it without attaching.
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_recommend_article, (ViewGroup) view, false));
            this.itemView.setOnClickListener(this);
            this.tagView = itemView.findViewById(R.id.v_tag);
            this.titleView = itemView.findViewById(R.id.v_title);
            this.imageView = itemView.findViewById(R.id.v_image);
            this.divider = itemView.findViewById(R.id.v_line);

        }

        public void bind(RecommendBean bean) {
            this.recommendBean = bean;
            this.titleView.setText(bean.title);
            // Recycled rows may have shown tags before, so visibility is set both ways rather than
            // only hidden.
            if (bean.tagList == null || bean.tagList.length == 0) {
                this.tagView.setVisibility(View.GONE);
            } else {
                this.tagView.setVisibility(View.VISIBLE);
                this.tagView.setText(buildTagSpans(bean.tagList, itemView.getContext()));
            }
            ImageUtils.loadImage(this.imageView, bean.pageUrl);
        }

        public View getDivider() {
            return this.divider;
        }

        /**
         * Set by bind and read by onClick, so a click before the first bind would find no bean.
         */
        private RecommendBean recommendBean;

        @SingleClick
        @Override
        public void onClick(View v) {
            // The click is reported with empty callbacks, so its result never affects the
            // navigation that follows at once.
            InterfaceAPI.getInstance().recordArticleClick(recommendBean.infoId, new ReqCallBack<String>() {
                @Override
                public void onReqSuccess(JsonResponse result) {

                }

                @Override
                public void onReqFailed(JsonResponse jr, String errorMsg) {

                }
            });
            BaseWebViewActivity.start(
                    v.getContext(),
                    recommendBean.shareUrl,
                    "");
        }
    }

    /**
     * Row for a bean whose typeCont is 2, showing a SampleCoverVideo player; tapping the row opens
     * the video details screen.
     */
    public static class RecommendVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tagView, titleView;
        private final SampleCoverVideo videoView;
        private final View divider;

        public RecommendVideoHolder(View view) {
            super(LayoutInflater.from(view.getContext()).inflate(R.layout.item_recommend_video, (ViewGroup) view, false));
            this.itemView.setOnClickListener(this);
            this.titleView = itemView.findViewById(R.id.v_title);
            this.tagView = itemView.findViewById(R.id.v_tag);
            this.videoView = itemView.findViewById(R.id.v_video);
            this.divider = itemView.findViewById(R.id.v_line);
        }

        public void bind(RecommendBean bean) {
            this.recommendBean = bean;
            this.titleView.setText(bean.title);
            if (bean.tagList == null || bean.tagList.length == 0) {
                this.tagView.setVisibility(View.GONE);
            } else {
                this.tagView.setVisibility(View.VISIBLE);
                this.tagView.setText(buildTagSpans(bean.tagList, itemView.getContext()));
            }
            videoView.bindData(bean.infoId, bean.pageUrl, bean.videoUrl, bean.title, bean.brief, bean.shareUrl, false);
        }

        public View getDivider() {
            return this.divider;
        }

        private RecommendBean recommendBean;

        @SingleClick
        @Override
        public void onClick(View v) {
            // When the row is already inside a details screen, that screen is closed before the
            // new one starts, so details screens replace each other instead of stacking.
            if (v.getContext() instanceof VideoDetailsActivity) {
                ((VideoDetailsActivity) v.getContext()).finish();
            }
            VideoDetailsActivity.start(v.getContext(), recommendBean.infoId + "");
        }
    }

    /**
     * Does not notify the RecyclerView, so headers are meant to be added before the list is first
     * shown.
     */
    public void addHeader(RecyclerView.ViewHolder header) {
        headerHolders.add(header);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        scrollListener = new RecyclerView.OnScrollListener() {

            int firstVisibleItem, lastVisibleItem;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // A negative play position means nothing is playing, so the visible range is only
                // compared when a video is active.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    // Release this list's playing video once it scrolls out of view
                    int playPosition = GSYVideoManager.instance().getPlayPosition();
                    // Only videos started under this adapter's TAG are touched, so a player in
                    // another list keeps running.
                    if (GSYVideoManager.instance().getPlayTag().equals(TAG)) {
                        // Example: with rows 3 to 7 visible, a video at position 9 is released and
                        // every row is rebound, while one at position 5 keeps playing.
                        if (playPosition < firstVisibleItem || playPosition > lastVisibleItem) {
                            GSYVideoManager.releaseAllVideos();
                            notifyDataSetChanged();
                        }

                    }
                }


            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The listener is created in onAttachedToRecyclerView, so it is null only if detachment
        // comes before any attachment.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Null is ignored and the previous list is kept. The list is stored by reference, and no
     * notify call is made, so the caller must refresh the view.
     */
    public void setBeans(List<RecommendBean> beans) {
        if (beans == null) {
            return;
        }
        this.beans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the position for a header. For a bean it is TYPE_VIDEO when typeCont is 2,
        // giving a video row, and TYPE_ARTICLE for any other value, giving an article row.
        if (headerHolders.size() != 0 && viewType < headerHolders.size()) {
            // Returns the stored header instance itself, so each header view exists only once.
            return headerHolders.get(viewType);
        } else {
            if (TYPE_VIDEO == viewType) {
                return new RecommendVideoHolder(parent);
            } else {
                return new RecommendArticleHolder(parent);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Headers arrive already filled in, so binding skips them.
        if (headerHolders.size() != 0 && position < headerHolders.size()) {
            return;
        } else {
            // Example: with two headers, position 5 binds beans.get(3).
            int dataPosition = position - headerHolders.size();
            if (holder instanceof RecommendArticleHolder) {
                ((RecommendArticleHolder) holder).bind(beans.get(dataPosition));
            } else if (holder instanceof RecommendVideoHolder) {
                ((RecommendVideoHolder) holder).bind(beans.get(dataPosition));
            }
        }
    }

    @Override
    public int getItemCount() {
        return headerHolders.size() + beans.size();
    }

    // Every header position is its own view type, so onCreateViewHolder can pick the header behind it;
    // beans share a type by their kind
    @Override
    public int getItemViewType(int position) {
        if (position < headerHolders.size()) {
            return position;
        }
        // Beans start after the headers, so the header count is subtracted before the lookup;
        // typeCont 2 picks the video row.
        return 2 == beans.get(position - headerHolders.size()).typeCont ? TYPE_VIDEO : TYPE_ARTICLE;
    }

    /**
     * Returns null for a null or empty array. Each tag is appended as a space, the tag and two
     * spaces. The span covers the leading space and the tag, leaving the two trailing spaces
     * unstyled as a gap. Example: tags "AB" and "C" give " AB   C  "; the first span runs from 0
     * to 3, and the second from 5 to 7.
     */
    public static Spannable buildTagSpans(String[] strings, Context context) {
        if (strings == null || strings.length == 0) {
            return null;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        int start, end;
        for (int index = 0; index < strings.length; index++) {
            start = stringBuilder.length();
            stringBuilder.insert(stringBuilder.length(), " " + strings[index] + "  ");
            end = start + strings[index].length() + 1;
            stringBuilder.setSpan(
                    new RoundBackgroundColorSpan(
                            0xFFFBF5EC,
                            0xFFFF8B30,
                            context),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }


    /**
     * Replaces its characters with text drawn on a rounded rectangle in its own background color,
     * widened by side padding.
     */
    public static class RoundBackgroundColorSpan extends ReplacementSpan {
        private int bgColor;
        private int textColor;
        private int width;
        private final Context context;
        private int topPadding, verticalPadding;
        private int leftPadding, rightPadding;
        private int cornerRadius;

        public RoundBackgroundColorSpan(int bgColor, int textColor, Context context) {
            super();
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.context = context;
            // Paddings and the corner radius are given in dp (2, 3, 2, 2 and 4) and passed through
            // DensityUtils.dp2px.
            topPadding = DensityUtils.dp2px(context, 2f);
            verticalPadding = DensityUtils.dp2px(context, 3f);
            leftPadding = DensityUtils.dp2px(context, 2f);
            rightPadding = DensityUtils.dp2px(context, 2f);
            cornerRadius = DensityUtils.dp2px(context, 4f);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The measured width is kept for draw, which has no size of its own, so draw relies on
            // getSize running first for this span, as layout does. fm is left unchanged, so the
            // line height stays that of the text.
            width = (int) paint.measureText(text, start, end) + leftPadding + rightPadding;
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int originColor = paint.getColor();
            paint.setColor(bgColor);
            // The rectangle spans from the line top down to bottom plus verticalPadding, and the
            // baseline drops by half that padding so the text sits in the taller box.
            RectF rectF = new RectF(x, top, x + width, bottom + verticalPadding);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setColor(textColor);
            canvas.drawText(text, start, end, x, y + verticalPadding / 2, paint);
            // The original color is restored because the same Paint goes on to draw the rest of
            // the line.
            paint.setColor(originColor);
        }
    }

}

/*
 * A video view that shows a cover image and a start button until the shared GSYVideoManager
 * prepares a video for it. bindData stores the item's data, and the click handlers and onRetry
 * read it, so bindData must run before them. onRetry tags the play with RecommendAdapter.TAG and
 * the view's list position, then asks the manager to prepare videoUrl from seekOnStart with this
 * view as its listener. The manager's callbacks toggle the cover. attachSurface wires the player
 * to the TextureView both on prepare and when the texture becomes available, so the picture
 * appears whichever of the two happens last.
 */
package com.ralnolio.familyhealth.widget.videoplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.recommend.FullScreenVideoActivity;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendAdapter;
import com.ralnolio.familyhealth.ui.recommend.fragment.ShareDialog;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.HashMap;

/**
 * 带封面的视频播放控件：点播放在当前位置播放（同一时间只有一个在播）；详情页可分享、全屏
 */
public class SampleCoverVideo extends FrameLayout implements View.OnClickListener, GSYMediaPlayerListener,
        TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private final ImageView coverView;
    private final View startView, backView, shareView, fullscreenView;
    private final TextView titleView;

    private int infoId;
    private String pageUrl, videoUrl, title, brief, shareUrl;
    private int seekOnStart;
    private ShareDialog.CancelCallback cancelCallback;
    /**
     * This is the Surface currently given to the player. It is kept so the previous one can be
     * released once a new one replaces it.
     */
    private Surface videoSurface;

    public SampleCoverVideo(Context context) {
        this(context, null);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this FrameLayout, so the findViewById calls below look
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.view_sample_cover_video, this, true);
        textureView = findViewById(R.id.v_video_surface);
        coverView = findViewById(R.id.v_video_cover);
        startView = findViewById(R.id.v_video_start);
        backView = findViewById(R.id.v_video_back);
        titleView = findViewById(R.id.v_video_title);
        shareView = findViewById(R.id.v_video_share);
        fullscreenView = findViewById(R.id.v_video_fullscreen);
        textureView.setSurfaceTextureListener(this);
        startView.setOnClickListener(this);
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        fullscreenView.setOnClickListener(this);
    }

    /**
     * @param pageUrl 封面图
     * @param detail  详情页（显示标题、分享与全屏）
     */
    public void bindData(int infoId, String pageUrl, String videoUrl, String title, String brief, String shareUrl, boolean detail) {
        this.infoId = infoId;
        this.pageUrl = pageUrl;
        this.videoUrl = videoUrl;
        this.title = title;
        this.brief = brief;
        this.shareUrl = shareUrl;
        titleView.setText(title);
        int detailVisibility = detail ? View.VISIBLE : View.GONE;
        titleView.setVisibility(detailVisibility);
        shareView.setVisibility(detailVisibility);
        fullscreenView.setVisibility(detailVisibility);
        ImageUtils.loadImage(coverView, pageUrl);
        // A rebound view that is still the manager's listener keeps showing video. Any other view
        // shows the cover and the start button.
        showCover(GSYVideoManager.instance().listener() != this);
    }

    public void showBackButton() {
        backView.setVisibility(View.VISIBLE);
    }

    public void setSeekOnStart(int seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setCancelCallback(ShareDialog.CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * 播放当前视频（放下其他在播的视频）
     */
    public void onRetry() {
        GSYVideoManager manager = GSYVideoManager.instance();
        manager.setPlayTag(RecommendAdapter.TAG);
        // When the view is not inside a RecyclerView, the position is -1.
        manager.setPlayPosition(positionInList());
        manager.prepare(videoUrl, seekOnStart, this);
    }

    /**
     * 所在列表项的位置，不在列表中为 -1
     */
    private int positionInList() {
        View child = this;
        // The loop walks up the parents while child tracks the view directly under the current
        // parent. getChildAdapterPosition needs the RecyclerView's direct child, not this view
        // nested inside an item layout.
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof RecyclerView) {
                return ((RecyclerView) parent).getChildAdapterPosition(child);
            }
            child = (View) parent;
        }
        return -1;
    }

    private void showCover(boolean cover) {
        coverView.setVisibility(cover ? View.VISIBLE : View.GONE);
        startView.setVisibility(cover ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only four views have this listener, so the final branches handle the fullscreen button.
        if (v == startView) {
            onRetry();
        } else if (v == backView) {
            ((Activity) getContext()).onBackPressed();
        } else if (v == shareView) {
            HashMap<String, Object> extras = new HashMap<>();
            // infoId travels as an extra to the share dialog, alongside the texts and URLs from
            // bindData.
            extras.put("infoId", infoId);
            ShareDialog.newInstance()
                    .setShareData(true, title, brief, pageUrl, shareUrl, extras)
                    .setCancelCallback(cancelCallback)
                    .showDialog(((FragmentActivity) getContext()).getSupportFragmentManager());
        } else if (getContext() instanceof FullScreenVideoActivity) {
            ((Activity) getContext()).finish();
        } else {
            // From a normal screen, this opens full screen and passes the manager's current
            // playback position along with the data from bindData. Inside FullScreenVideoActivity,
            // the same button closes that screen instead.
            FullScreenVideoActivity.start(getContext(), GSYVideoManager.instance().getCurrentPosition(),
                    pageUrl, videoUrl, title, brief, shareUrl);
        }
    }

    /**
     * 在播的是本控件时，把画面接到本控件上
     */
    private void attachSurface() {
        GSYVideoManager manager = GSYVideoManager.instance();
        // The surface is attached only when the texture is ready, this view is the manager's
        // listener, and a player exists. Otherwise, the later of onPrepared or
        // onSurfaceTextureAvailable does it.
        if (textureView.isAvailable() && manager.listener() == this && manager.getPlayer() != null) {
            Surface oldSurface = videoSurface;
            // The new Surface is handed to the player before the old one is released, so the
            // player never holds a released surface.
            videoSurface = new Surface(textureView.getSurfaceTexture());
            manager.getPlayer().setSurface(videoSurface);
            if (oldSurface != null) {
                oldSurface.release();
            }
        }
    }

    @Override
    public void onPrepared() {
        // Preparation has finished, so the cover and start button are hidden.
        showCover(false);
        attachSurface();
    }

    @Override
    public void onCompletion() {
        // When playback ends, the cover and start button return, and another tap replays the video
        // from seekOnStart.
        showCover(true);
    }

    @Override
    public void onError(int what, int extra) {
        showCover(true);
        // On an error, the cover comes back and a toast reports the failure.
        ToastUtils.show(getResources().getString(R.string.video_play_failed));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the TextureView to release the SurfaceTexture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

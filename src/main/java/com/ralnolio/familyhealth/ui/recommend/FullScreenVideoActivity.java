/*
 * Plays one video full screen in landscape from a given position, with the system bars hidden.
 * start packs the seek position, thumbnail, video and page data into intent extras. onCreate reads
 * them back and binds them to the SampleCoverVideo view. A delayed runnable hides the system UI on
 * every resume and again when the share dialog is cancelled. Playback is paused and released
 * through the shared GSYVideoManager as the activity moves through its lifecycle.
 */
package com.ralnolio.familyhealth.ui.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.recommend.fragment.ShareDialog;
import com.ralnolio.familyhealth.widget.videoplay.SampleCoverVideo;

@Deprecated
public class FullScreenVideoActivity extends AppCompatActivity {

    /**
     * Created during activity construction, so it posts hideUiRunnable to the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Delay in milliseconds before the bars are hidden after a resume or a dialog cancel.
     */
    private static final int hideDelayMs = 300;

    private int seekPosition;

    private String thumbImageUrl;
    private String videoUrl;
    private String channelName;
    private String shareText;
    private String pageUrl;

    public static void start(Context context, int seek, String thumbImageUrl, String videoUrl, String channelName, String shareText, String pageUrl) {
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra("seek", seek);
        intent.putExtra("thumbImageUrl", thumbImageUrl);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("channelName", channelName);
        intent.putExtra("shareText", shareText);
        intent.putExtra("pageUrl", pageUrl);
        context.startActivity(intent);
    }

    private SampleCoverVideo videoView;

    @SuppressLint("InlinedApi")
    private final Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            // IMMERSIVE_STICKY keeps the bars hidden after a swipe shows them briefly. The LAYOUT
            // flags lay the content out as if the bars were absent, so it does not shift.
            videoView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        videoView = findViewById(R.id.fullscreen_content);

        // A missing seek extra defaults to 0, so playback then starts at the beginning.
        seekPosition = getIntent().getIntExtra("seek", 0);
        thumbImageUrl = getIntent().getStringExtra("thumbImageUrl");
        videoUrl = getIntent().getStringExtra("videoUrl");
        channelName = getIntent().getStringExtra("channelName");
        shareText = getIntent().getStringExtra("shareText");
        pageUrl = getIntent().getStringExtra("pageUrl");
        videoView.setCancelCallback(new ShareDialog.CancelCallback() {
            @Override
            public void onCancel() {
                // Hides the bars again after the share dialog is cancelled, using the same delay
                // as onResume.
                handler.postDelayed(hideUiRunnable, hideDelayMs);
            }
        });

        videoView.bindData(0, thumbImageUrl, videoUrl, channelName, shareText, pageUrl, true);
        videoView.setSeekOnStart(seekPosition);
        // Called after binding and setting the seek position, so it works on that data.
        videoView.onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(hideUiRunnable, hideDelayMs);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is shared across screens. Videos are released only when its current listener
        // is this activity's view, so a player owned by another screen is left alone.
        if (GSYVideoManager.instance().listener() == videoView) {
            GSYVideoManager.releaseAllVideos();
        }
    }

}

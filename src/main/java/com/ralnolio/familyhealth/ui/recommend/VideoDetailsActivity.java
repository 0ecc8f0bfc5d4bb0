/*
 * Shows a health-information video page with the player, a header holding title, tags and publish
 * time, a recommendation list, and a chat button. Through the initData, initViews and loadData
 * overrides it starts a visible-time timer, wires the views, and fetches the detail for infoId,
 * while onResume refreshes the chat id imId. The paused flag is set in onPause and cleared in
 * onResume, so the timer counts only seconds while the page is in front, and after ten it asks
 * taskSuccessTip to fetch task 1. Chat clicks go through ChatClickListener, whose closure is run
 * by SingleClickAspect to reach dispatchClick.
 */
package com.ralnolio.familyhealth.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.RecommendBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.recommend.adapter.RecommendAdapter;
import com.ralnolio.familyhealth.utils.ValidateUtil;
import com.ralnolio.familyhealth.widget.videoplay.SampleCoverVideo;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 健康资讯视频详情
 */
public class VideoDetailsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Holds the timer task started in initData.
     */
    private AsyncTask loadTask;
    /**
     * Written in lifecycle callbacks on the main thread and read by the timer's background thread
     * once per second.
     */
    boolean paused = false;
    private String infoId;
    /**
     * Chat id used until a getImId request in onResume succeeds.
     */
    String imId = "s2";
    private SampleCoverVideo videoView;

    public static void start(Context context, String infoId) {
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        intent.putExtra("infoId", infoId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        // infoId comes from the extra set by start and identifies the item loadData requests.
        infoId = getIntent().getStringExtra("infoId");
        //页面可见累计10秒后提示任务完成
        loadTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Sleeps in one-second steps and counts only steps that end while not paused. For
                // example, 4 s visible, then 30 s paused, then 6 s visible finishes after about 40
                // s.
                int progress=0;
                while (progress < 10) {
                    try {
                        Thread.sleep(1000);
                        if (!paused) {
                            progress++;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // onPostExecute runs on the main thread. The isDestroyed check skips the task call
                // when the page closed before the count finished.
                if (!isDestroyed()) {
                    taskSuccessTip.fetchTask(1);
                }
            }
        }.execute();
    }


    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.v_content_recycler);

        // Chat button; VideoDetailsActivity.ChatClickListener routes its click through the anti-double-click
        // aspect.
        findViewById(R.id.v_lijizixun).setOnClickListener(new VideoDetailsActivity.ChatClickListener(this));
        // An empty adapter goes in first, and a successful loadData replaces it with one holding
        // the header and the list.
        recyclerView.setAdapter(new RecommendAdapter());
        videoView = findViewById(R.id.v_video);
        videoView.showBackButton();
    }

    @Override
    protected void loadData() {
        InterfaceAPI.getInstance().getRecommendDetail(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                // An item that is not online shows the no-data state and leaves the placeholder
                // adapter and the unbound player as they are.
                RecommendBean bean = jsonResponse.getData(new TypeToken<RecommendBean>() {});
                if (!bean.isOnline) {
                    showNoData();
                    return;
                }
                // A fresh adapter takes the header holder as its header row and recommendList as
                // its items, then replaces the placeholder adapter.
                RecommendAdapter recommendAdapter11 = new RecommendAdapter();
                HeaderViewHolder headerViewHolder = new HeaderViewHolder(recyclerView);
                headerViewHolder.bind(bean);
                recommendAdapter11.addHeader(headerViewHolder);
                recommendAdapter11.setBeans(bean.recommendList);
                recyclerView.setAdapter(recommendAdapter11);
                videoView.bindData(bean.infoId,
                        bean.pageUrl,
                        bean.videoUrl,
                        bean.title,
                        bean.brief,
                        bean.shareUrl,
                        true
                );
                // Called after bindData so the player works on the data just bound.
                videoView.onRetry();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errString) {
                Log.d("asdfasd", "失败");
                // A failed request shows the same no-data state as an offline item.
                showNoData();
            }
        }, infoId);
    }

    private void showNoData() {
        findViewById(R.id.v_nodata).setVisibility(View.VISIBLE);
        setupToolbar("","","",true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_details;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When GSYVideoManager.backFromWindowFull returns true, the back press is consumed and
            // the activity stays.
            if (GSYVideoManager.backFromWindowFull((Context) this)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing paused lets the timer count again.
        paused = false;
        // Only this page's own video plays on; another page's may be the one paused.
        if (GSYVideoManager.instance().listener() == videoView) {
            GSYVideoManager.onResume();
        }

        // imId is fetched again on every resume. Until a request succeeds, chat uses the previous
        // value, which starts as the default.
        InterfaceAPI.getInstance().getImId(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                HashMap bean = jsonResponse.getData(new TypeToken<HashMap>() {});
                // Read from the imId key of the response map. If the key is missing, HashMap.get
                // returns null and imId becomes null.
                imId = (String) bean.get("imId");
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errString) {
                Log.d("asdfasd", "失败");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting paused stops the timer counting while the page is hidden. The shared player is
        // paused whichever view owns it.
        paused = true;
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only when this page's view is the manager's current listener, as in the
        // full-screen activity.
        if (GSYVideoManager.instance().listener() == videoView) {
            GSYVideoManager.releaseAllVideos();
        }
        paused = false;
    }


    /**
     * Header row for the recommendation list. It is inflated against the RecyclerView as parent
     * without being attached, so the adapter places it.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView timeView;
        private final TextView tagView;
        private final View moreView;

        public HeaderViewHolder(View feedBackView) {
            super(LayoutInflater.from(feedBackView.getContext())
                    .inflate(R.layout.item_video_detail, (ViewGroup) feedBackView, false));

            titleView = itemView.findViewById(R.id.v_title);
            timeView = itemView.findViewById(R.id.v_time);
            tagView = itemView.findViewById(R.id.v_tag);
            moreView = itemView.findViewById(R.id.v_more);
        }

        public void bind(RecommendBean bean) {
            titleView.setText(bean.title);

            // Each tag is appended with a full-width semicolon after it. For example, tags A and B
            // add A；B；.
            if (ValidateUtil.isNotEmpty((Object) bean.tagList)) {
                for (String tag : bean.tagList) {
                    tagView.append(tag + "；");
                }
            }

            timeView.setText("发布: " + bean.publishTime);

            // The more link is hidden only when there are no recommendations. Otherwise it keeps
            // its layout visibility.
            if (ValidateUtil.isEmpty(bean.recommendList))  {
                moreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click listener for the chat button, kept with its activity.
     */
    static class ChatClickListener implements View.OnClickListener {
        /**
         * Describes onClick's execution. It is built once in the static block below and used for
         * every click's join point.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final VideoDetailsActivity activity;

        /**
         * Opens the peer chat with the activity's current imId only when checkLoginOrRedirect
         * returns true. Otherwise nothing more happens here.
         */
        static final void dispatchClick(VideoDetailsActivity.ChatClickListener listener, View v, JoinPoint joinPoint) {
            if (listener.activity.checkLoginOrRedirect()) {
                MyP2PMessageActivity.start(v.getContext(), listener.activity.imId, NimUIKitImpl.commonP2PSessionCustomization, null);
            }
        }

        static {
            initJoinPoints();
        }

        //为onClick建立切点，供防重复点击切面使用
        private static void initJoinPoints() {
            // Records the file name and nested class, and describes onClick of the
            // $ChatClickListener binary class as taking one View parameter v and returning void.
            Factory factory = new Factory("VideoDetailsActivity.java", VideoDetailsActivity.ChatClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.recommend.VideoDetailsActivity$ChatClickListener", "android.view.View", "v", "", "void"), 102);
        }

        ChatClickListener(VideoDetailsActivity videoDetailsActivity) {
            // Keeps the activity so dispatchClick reads its imId at click time rather than when
            // the listener is built.
            this.activity = videoDetailsActivity;
        }

        //点击经防重复点击切面转发到dispatchClick
        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                SingleClickAspect aspectOf = SingleClickAspect.aspectOf();
                // The array order must match the state indexes in
                // VideoDetailsActivity.ChatClickClosure.run.
                aspectOf.aroundClick(new VideoDetailsActivity.ChatClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
            } catch (Throwable th) {
                // Checked and unchecked throwables from the aspect leave unchanged through
                // rethrow's generic cast.
                throw rethrow(th);
            }
        }

        /**
         * The cast to T is unchecked, so a checked Throwable escapes without a throws clause. The
         * return type only lets callers write throw.
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * This is the closure the aspect runs to carry on with the chat click. Its state is the array
     * built in ChatClickListener.onClick.
     */
    public static class ChatClickClosure extends AroundClosure {
        public ChatClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            // Indexes follow the array built in VideoDetailsActivity.ChatClickListener.onClick. Null is returned
            // because onClick is void.
            VideoDetailsActivity.ChatClickListener.dispatchClick(((VideoDetailsActivity.ChatClickListener) state[0]), ((View) state[1]), ((JoinPoint) state[2]));
            return null;
        }
    }
}

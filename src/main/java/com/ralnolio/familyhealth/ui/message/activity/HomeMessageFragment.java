/*
 * Shows the message tab: system notifications fetched from the server in a RecyclerView, plus a
 * child MessageFragment for chat sessions, inside a pull-to-refresh layout. While logged in, each
 * resume adds the child only once and later just reloads its filtered chat list, re-fetches
 * notifications and sets the IM chatting account to "all". A pull refresh reloads both lists. The
 * fragment listens on the default EventBus for login changes and notification-count refreshes, and
 * posts RefreshHomeMsgNum after each successful notification load.
 */
package com.ralnolio.familyhealth.ui.message.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.SystemNotiticationInfo;
import com.ralnolio.familyhealth.mode.event.LoginEvent;
import com.ralnolio.familyhealth.mode.event.RefreshHomeMsgNum;
import com.ralnolio.familyhealth.mode.event.RefreshSystemMsgNum;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.message.adapter.SystemNotiAdapter;
import com.ralnolio.familyhealth.ui.message.fragment.MessageFragment;
import com.ralnolio.familyhealth.utils.SPDataManager;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scrollView;
    private SystemNotiAdapter adapter;
    private RecyclerView notificationList;
    /**
     * Starts empty and is handed to the adapter in initView; each successful load replaces this
     * reference, and setData points the adapter at the new list.
     */
    private List<SystemNotiticationInfo> notifications = new ArrayList<>();
    /**
     * Stays null until the first logged-in onResume, so it is still null for a user who has never
     * logged in.
     */
    MessageFragment messageFragment = null;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        scrollView = view.findViewById(R.id.scrollView);
        notificationList = view.findViewById(R.id.rvNotification);
        notificationList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SystemNotiAdapter(getContext(), notifications);
        notificationList.setAdapter(adapter);
        // Paired with the unregister in onDestroy, so the subscriber methods below get events from
        // view creation until the fragment is destroyed.
        EventBus.getDefault().register(this);
        setupColorScheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupColorScheme() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_FF5862));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, no child fragment is created and no notifications are requested.
        if (!isLogin()) {
            return;
        }
        // The first resume only attaches the child, because the child's initData calls
        // loadFilterChatList itself; later resumes reload that list directly.
        if (messageFragment == null) {
            messageFragment = MessageFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.message_fragment_container, messageFragment);
            transaction.show(messageFragment);
            transaction.commit();
        } else {
            messageFragment.loadFilterChatList();
        }
        loadNotifications();
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        setupColorScheme();
    }

    @Override
    protected void initListener() {
        // The flag is read from SPDataManager each time listeners are set up, and the view scrolls
        // to the top only when it is set.
        if (SPDataManager.getInstance().shouldScrollToTop()) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onRefresh() {
        // 未登录时还没有会话列表
        if (messageFragment != null) messageFragment.loadFilterChatList();
        // The spinner is cleared after a fixed 2000 ms, whether or not either request has finished
        // or failed.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
        loadNotifications();
    }

    @Subscribe
    public void onLoginStatusChange(LoginEvent event) {
        // Only a logout reacts here, by posting the "home" tag event through NewMainActivity;
        // login events are ignored.
        if (!event.isLogin)
            NewMainActivity.postTagEvent("home");
    }

    @Subscribe
    public void onRefreshMine(RefreshSystemMsgNum num) {
        loadNotifications();
    }

    /**
     * Does nothing when logged out. On failure it shows the error string as a toast and leaves the
     * current list and adapter unchanged.
     */
    private void loadNotifications() {
        if (!isLogin()) {
            return;
        }
        InterfaceAPI.getInstance().getSystemNotificationList(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                notifications.clear();
                // The parsed list replaces the field, and setData on the next line gives the
                // adapter this same list, so fragment and adapter keep sharing one list.
                notifications = result.getData(new TypeToken<List<SystemNotiticationInfo>>() {
                });
                adapter.setData(notifications);
                // Posted only after a successful load, so subscribers see the count change only
                // once new data is in the adapter.
                EventBus.getDefault().post(new RefreshHomeMsgNum());
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                ToastUtils.showToast(errString);
            }
        });
    }
}

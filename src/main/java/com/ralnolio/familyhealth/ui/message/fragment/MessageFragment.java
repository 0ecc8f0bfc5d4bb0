/*
 * Hosts the IM library's RecentContactsFragment and keeps its local recent contacts in line with a
 * chat list fetched from the server. loadFilterChatList fetches that list, builds ChatBeans in
 * server order, then queries local recent contacts. It creates local sessions for missing entries
 * and deletes local contacts not on the list, then passes the beans to recentContacts and posts
 * RefreshHomeMsgNum. A recent-contact observer, registered in initView and removed in onDestroy,
 * checks changed contacts against the last fetched list. Item clicks open a team session or a
 * custom P2P activity.
 */
package com.ralnolio.familyhealth.ui.message.fragment;

import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.bean.ChatBean;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FilterChatListInfo;
import com.ralnolio.familyhealth.mode.event.RefreshHomeMsgNum;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageFragment extends BaseFragment {

    /**
     * Looked up in the child fragment manager during initView. initListener and the query callback
     * both use it, so initView must run first.
     */
    public RecentContactsFragment recentContacts;
    /**
     * Null until the first successful fetch, and the observer does nothing while it is null. Each
     * fetch replaces it wholesale.
     */
    List<FilterChatListInfo> filterChatList;
    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            handleRecentContacts(recentContacts);
        }

        // Requests the server for every recent contact that is missing from the filtered chat list.
        public void handleRecentContacts(List<RecentContact> recentContacts) {
            Log.d("sdfasdfasd", "onEvent(");
            if (null!=filterChatList) {
                Log.d("sdfasdfasd", "null != filterChatList(");
                // Each changed contact is scanned against the whole list by imId. Example: with
                // list [a, b], contact "a" is found and sends nothing, while contact "c" triggers
                // requestChatInfo("c").
                for (RecentContact recentContact : recentContacts) {
                    Log.d("sdfasdfasd", "1---   " + recentContact.getContactId());
                    boolean tempEx = false;
                    for (FilterChatListInfo filterChatListInfo : filterChatList) {
                        Log.d("sdfasdfasd", "2-------   " + recentContact.getContactId());
                        // The scan does not stop at a match; tempEx only needs to become true
                        // once.
                        if (filterChatListInfo.getImId().equals(recentContact.getContactId())) {
                            tempEx = true;
                        }
                    }
                    if (!tempEx) {
                        Log.d("sdfasdfasd", "3------------   !tempEx");
                        // The response is only logged. filterChatList changes only when
                        // loadFilterChatList runs again.
                        InterfaceAPI.getInstance().requestChatInfo(recentContact.getContactId(), new ReqCallBack<String>() {
                            @Override
                            public void onReqSuccess(JsonResponse result) {
                                Log.d("sdfasdfasd", "4------------   onReqSuccess");
                            }

                            @Override
                            public void onReqFailed(JsonResponse response, String errString) {
                                Log.d("sdfasdfasd", "4------------   onReqFailed");
                            }
                        });
                    }
                }
            }
        }
    };

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initData() {
        // Loading at creation is why HomeMessageFragment calls loadFilterChatList itself only on
        // later resumes.
        loadFilterChatList();
    }

    @Override
    protected void initView(View view) {
        recentContacts = (RecentContactsFragment) getChildFragmentManager().findFragmentById(R.id.recent_contacts_fragment);
        // Registering with true pairs with the false call in onDestroy. That ties the observer to
        // the fragment's lifetime rather than the view's.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sdfasdfasd","onDestroy(");
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
    }

    @Override
    protected void initListener() {
        recentContacts.setCallback(new RecentContactsCallback() {
            @Override
            public void onRecentContactsLoaded() {

            }

            @Override
            public void onUnreadCountChange(int unreadCount) {

            }

            @Override
            public void onItemClick(RecentContact recent) {
                // Team sessions open through NimUIKit, and P2P sessions open through
                // MyP2PMessageActivity with the common P2P customization. Other session types do
                // nothing.
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    NimUIKit.startTeamSession(getActivity(), recent.getContactId());
                } else if (recent.getSessionType() == SessionTypeEnum.P2P) {
                    MyP2PMessageActivity.start(getActivity(), recent.getContactId(), NimUIKitImpl.commonP2PSessionCustomization, null);
                }
            }

            @Override
            public String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment) {
                // Returning null here and in getDigestOfTipMsg supplies no custom digest text.
                return null;
            }

            @Override
            public String getDigestOfTipMsg(RecentContact recent) {
                return null;
            }
        });
    }

    public void loadFilterChatList() {
        InterfaceAPI.getInstance().getFilterChatList(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // The field is replaced before recent contacts are queried, so the observer uses
                // the new list from this point on.
                filterChatList = result.getData(new TypeToken<List<FilterChatListInfo>>() {
                });
                List<String> imIds = new ArrayList<>();
                List<ChatBean> chatBeans = new ArrayList<>();
                // Position is the index in server order, so the third entry gets position 2.
                for (int index = 0; index < filterChatList.size(); index++) {
                    FilterChatListInfo info = filterChatList.get(index);
                    imIds.add(info.getImId());
                    ChatBean b = new ChatBean();
                    b.setImId(info.getImId());
                    b.setPosition(index);
                    b.roleType = info.roleType;
                    b.tagList = info.tagList;
                    b.nickname = info.getNickName();
                    b.portraitUrl = info.getPortraitUrl();
                    chatBeans.add(b);
                }
                // The query is asynchronous. imIds and chatBeans are captured and used only once
                // its callback runs.
                NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        handleQueryResult(code, recents, exception);
                    }

                    // Syncs local recent contacts with the filtered chat list: missing chats get an empty
                    // local session, recent contacts not in the list are removed.
                    public void handleQueryResult(int code, List<RecentContact> recents, Throwable exception) {
                        List<String> imIdTemp = new ArrayList<>();
                        // Null or empty recents leave imIdTemp empty, so every server imId then
                        // gets a new local session.
                        if (null != recents && recents.size() > 0) {
                            for (RecentContact recent : recents) {
                                imIdTemp.add(recent.getContactId());
                            }
                        }
                        // Example: imIds [a, b] and local [b, c]. b is removed from imIdTemp, a
                        // gets a new session, and c stays in imIdTemp and is deleted below.
                        for (String im : imIds) {
                            if (imIdTemp.contains(im)) {
                                imIdTemp.remove(im);
                            } else {
                                // An empty P2P text message is built for the missing id. After the
                                // save succeeds, handleSaved deletes that message's history and
                                // clears the unread count for im.
                                IMMessage message = MessageBuilder.createTextMessage(im, SessionTypeEnum.P2P, "");
                                NIMClient.getService(MsgService.class).saveMessageToLocal(message, true).setCallback(new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void param) {
                                        handleSaved(param);
                                    }

                                    public void handleSaved(Void param) {
                                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                                        NIMClient.getService(MsgService.class).clearUnreadCount(im, SessionTypeEnum.P2P);
                                    }

                                    @Override
                                    public void onFailed(int code) {

                                    }

                                    @Override
                                    public void onException(Throwable exception) {

                                    }
                                });
                            }
                        }
                        // What remains are local contacts absent from the server list, and they
                        // are deleted as P2P sessions.
                        if (imIdTemp.size() > 0) {
                            for (String temp : imIdTemp) {
                                NIMClient.getService(MsgService.class).deleteRecentContact2(temp, SessionTypeEnum.P2P);
                            }
                        }
                        // The list is set once the save requests have been issued, without waiting
                        // for their callbacks.
                        recentContacts.setChatList(chatBeans);
                        EventBus.getDefault().post(new RefreshHomeMsgNum());
                    }
                });
            }

            @Override
            public void onReqFailed(JsonResponse response, String errString) {
                // On failure the previous filterChatList and chat list stay as they were, and only
                // a toast is shown.
                ToastUtils.showToast(errString);
            }
        });
    }

}

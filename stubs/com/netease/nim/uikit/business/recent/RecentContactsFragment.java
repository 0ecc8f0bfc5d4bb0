// Stand-in for the app's customised NetEase IM UI kit: the recent-contacts list. Once the app
// hands it the chat list from its server (setChatList), it shows the sessions of that list in the
// server's order under the server's names; before that it shows every session, latest first.
package com.netease.nim.uikit.business.recent;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.bean.ChatBean;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentContactsFragment extends Fragment {
    private final List<RecentContact> items = new ArrayList<>();
    private RecentContactsCallback callback;
    /** imId -> entry of the server's chat list; null until setChatList. */
    private Map<String, ChatBean> chatList;
    private RecyclerView listView;
    private TextView emptyView;
    private final ContactAdapter adapter = new ContactAdapter();

    private final Observer<List<RecentContact>> contactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            refresh();
        }
    };

    private final Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact deleted) {
            refresh();
        }
    };

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    /** The chat list from the app's server; the list shows these sessions, ordered by position. */
    public void setChatList(List<ChatBean> chatBeans) {
        Map<String, ChatBean> beans = new HashMap<>();
        if (chatBeans != null) {
            for (ChatBean bean : chatBeans) {
                if (bean.getImId() != null) {
                    beans.put(bean.getImId(), bean);
                    NimUIKitImpl.putUserInfo(bean.getImId(), bean.nickname, bean.portraitUrl);
                }
            }
        }
        chatList = beans;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new RecyclerView(inflater.getContext());
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无会话");
        emptyView.setTextColor(Color.GRAY);
        emptyView.setGravity(Gravity.CENTER);
        int padding = dp(16);
        emptyView.setPadding(padding, padding, padding, padding);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeRecentContact(contactObserver, true);
        observe.observeRecentContactDeleted(deleteObserver, true);
        refresh();
        if (callback != null) {
            callback.onRecentContactsLoaded();
        }
    }

    @Override
    public void onDestroyView() {
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeRecentContact(contactObserver, false);
        observe.observeRecentContactDeleted(deleteObserver, false);
        listView = null;
        emptyView = null;
        super.onDestroyView();
    }

    /** Reloads the sessions and tells the callback the new unread total. */
    private void refresh() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                show(recents == null ? new ArrayList<RecentContact>() : recents);
            }
        });
    }

    private void show(List<RecentContact> recents) {
        items.clear();
        final Map<String, ChatBean> beans = chatList;
        for (RecentContact recent : recents) {
            if (beans == null || beans.containsKey(recent.getContactId())) {
                items.add(recent);
            }
        }
        if (beans != null) {
            Collections.sort(items, new Comparator<RecentContact>() {
                @Override
                public int compare(RecentContact a, RecentContact b) {
                    return Integer.compare(beans.get(a.getContactId()).getPosition(), beans.get(b.getContactId()).getPosition());
                }
            });
        }
        int unread = 0;
        for (RecentContact recent : items) {
            unread += recent.getUnreadCount();
        }
        if (listView != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (callback != null) {
            callback.onUnreadCountChange(unread);
        }
    }

    private String displayName(RecentContact recent) {
        ChatBean bean = chatList == null ? null : chatList.get(recent.getContactId());
        if (bean != null && !TextUtils.isEmpty(bean.nickname)) {
            return bean.nickname;
        }
        return UserInfoHelper.getUserDisplayName(recent.getContactId());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static class ContactHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView tagView;
        final TextView digestView;
        final TextView timeView;
        final TextView unreadView;

        ContactHolder(View itemView, TextView nameView, TextView tagView, TextView digestView, TextView timeView, TextView unreadView) {
            super(itemView);
            this.nameView = nameView;
            this.tagView = tagView;
            this.digestView = digestView;
            this.timeView = timeView;
            this.unreadView = unreadView;
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactHolder> {
        @Override
        public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int padding = dp(12);
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            LinearLayout nameRow = new LinearLayout(parent.getContext());
            nameRow.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.parseColor("#333333"));
            name.setTypeface(Typeface.DEFAULT_BOLD);
            nameRow.addView(name);
            TextView tags = new TextView(parent.getContext());
            tags.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tags.setTextColor(Color.parseColor("#00BBAA"));
            tags.setPadding(dp(6), 0, 0, 0);
            nameRow.addView(tags);
            texts.addView(nameRow);
            TextView digest = new TextView(parent.getContext());
            digest.setSingleLine(true);
            digest.setEllipsize(TextUtils.TruncateAt.END);
            digest.setTextColor(Color.parseColor("#999999"));
            texts.addView(digest);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            LinearLayout side = new LinearLayout(parent.getContext());
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            TextView time = new TextView(parent.getContext());
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.parseColor("#999999"));
            side.addView(time);
            TextView unread = new TextView(parent.getContext());
            unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.parseColor("#FF5862"));
            unread.setGravity(Gravity.CENTER);
            unread.setPadding(dp(5), 0, dp(5), 0);
            side.addView(unread);
            row.addView(side);
            return new ContactHolder(row, name, tags, digest, time, unread);
        }

        @Override
        public void onBindViewHolder(ContactHolder holder, int position) {
            final RecentContact recent = items.get(position);
            String name = displayName(recent);
            OnlineStateContentProvider stateProvider = NimUIKit.getOnlineStateContentProvider();
            String state = stateProvider == null ? null : stateProvider.getSimpleDisplay(recent.getContactId());
            holder.nameView.setText(TextUtils.isEmpty(state) ? name : name + " [" + state + "]");
            ChatBean bean = chatList == null ? null : chatList.get(recent.getContactId());
            holder.tagView.setText(bean == null || bean.tagList == null ? "" : TextUtils.join(" ", bean.tagList));
            // The stored content text is shown as it is, and the callback's getDigestOfAttachment
            // and getDigestOfTipMsg are never called; the kit's list asks them for the summaries
            // of attachment and tip messages.
            holder.digestView.setText(recent.getContent());
            holder.timeView.setText(recent.getTime() == 0 ? "" : DateFormat.format("MM-dd HH:mm", recent.getTime()));
            int unread = recent.getUnreadCount();
            holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClick(recent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}

/*
 * Shows a one-to-one chat with a single account. History is loaded from MsgService into a list
 * drawn by an inner adapter, and text typed at the bottom is sent as a P2P text message. initViews
 * reads the account and options from the intent, and initData registers a recent-contact observer
 * and does the first load. Each change to this conversation, and each successful send, reloads the
 * whole history. While resumed, the SDK is told this account is being chatted with; onPause clears
 * that and onDestroy removes the observer. A static helper sends a formatted plan message without
 * opening the window.
 */
package com.ralnolio.familyhealth.nim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊窗口
 * 显示与对方的消息记录，底部输入框发送文字消息。
 */
public class MyP2PMessageActivity extends BaseActivity {
    /**
     * Intent keys shared by start, which writes the extras, and initViews, which reads them back.
     */
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_CUSTOMIZATION = "customization";
    private static final String EXTRA_ANCHOR = "anchor";

    /**
     * The peer's account; every load, send and observer check is scoped to it.
     */
    private String account;
    private SessionCustomization customization;
    /**
     * Message to scroll to, used only by the first load in initData; later reloads go to the
     * newest message.
     */
    private IMMessage anchor;

    private RecyclerView messageList;
    private EditText inputView;
    private View sendView;
    /**
     * Replaced as a whole on each load; the adapter reads it directly by position.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    /**
     * 打开与 account 的单聊
     *
     * @param anchor 打开后定位到的消息，null 定位到最新一条
     */
    public static void start(Context context, String account, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent(context, MyP2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        intent.putExtra(EXTRA_ANCHOR, anchor);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context such as the Application needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 给 imId 发送一条方案消息：标题、简介、推荐商品和方案链接
     */
    public static void sendFangAn(String imId, String title, String desc, String url, String brmName) {
        if (TextUtils.isEmpty(imId)) {
            // Without a target account nothing is built or sent.
            return;
        }
        Context context = BaseApplication.getInstance();
        // The title line always comes first, and each optional part follows on its own line only
        // when non-empty. For example, empty desc with brmName "B" and url "u" gives the title
        // line, a goods line for B, then u.
        StringBuilder content = new StringBuilder(context.getString(R.string.p2p_fangan_title, title));
        if (!TextUtils.isEmpty(desc)) {
            content.append('\n').append(desc);
        }
        if (!TextUtils.isEmpty(brmName)) {
            content.append('\n').append(context.getString(R.string.p2p_fangan_goods, brmName));
        }
        if (!TextUtils.isEmpty(url)) {
            content.append('\n').append(url);
        }
        IMMessage message = MessageBuilder.createTextMessage(imId, SessionTypeEnum.P2P, content.toString());
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.show(BaseApplication.getInstance().getString(R.string.p2p_send_failed));
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.show(BaseApplication.getInstance().getString(R.string.p2p_send_failed));
            }
        });
    }

    /**
     * 会话有变化（新消息、未读数）时刷新
     */
    private final Observer<List<RecentContact>> contactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            for (RecentContact contact : changed) {
                // Only a P2P entry for this account triggers a reload, and only once per batch
                // however many entries match.
                if (contact.getSessionType() == SessionTypeEnum.P2P && contact.getContactId().equals(account)) {
                    // null reloads and scrolls to the newest message, not back to the anchor.
                    loadMessages(null);
                    return;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_p2p_message;
    }

    @Override
    protected void initViews() {
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // Without an account the screen closes before any view is set up.
        if (TextUtils.isEmpty(account)) {
            finish();
            return;
        }
        customization = (SessionCustomization) getIntent().getSerializableExtra(EXTRA_CUSTOMIZATION);
        anchor = (IMMessage) getIntent().getSerializableExtra(EXTRA_ANCHOR);
        // The toolbar title is the peer's display name as known to the UI kit.
        setupToolbar("", UserInfoHelper.getUserDisplayName(account), "", true);

        messageList = findViewById(R.id.p2p_message_list);
        inputView = findViewById(R.id.p2p_input);
        sendView = findViewById(R.id.p2p_send);
        // A missing customization or a colour of 0 keeps the layout's own background.
        if (customization != null && customization.backgroundColor != 0) {
            messageList.setBackgroundColor(customization.backgroundColor);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input, as
        // chats usually do.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // true registers the observer; the false call in onDestroy must use the same object to
        // remove it.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(contactObserver, true);
        // The first load goes to the anchor from the intent when one was given.
        loadMessages(anchor);
    }

    @Override
    protected void initListeners() {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 正在和 account 聊天：它的消息不计未读
        if (account != null) {
            NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the chatting account whenever the screen leaves the foreground, so this peer's
        // messages count as unread again.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no later SDK callback reaches a destroyed screen.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(contactObserver, false);
        super.onDestroy();
    }

    private void sendText() {
        // The trimmed text is what is sent, and input made only of spaces is ignored.
        final String text = inputView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The input is cleared only after a successful send, so text that failed to send
                // stays for another try.
                inputView.setText("");
                loadMessages(null);
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.show(getString(R.string.p2p_send_failed));
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.show(getString(R.string.p2p_send_failed));
            }
        });
    }

    /**
     * 读取会话的消息，定位到 scrollTo（null 时到最新一条）
     */
    private void loadMessages(final IMMessage scrollTo) {
        NIMClient.getService(MsgService.class).queryMessageList(account, SessionTypeEnum.P2P)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        messages.clear();
                        // A null result leaves the list empty; the result code is not checked.
                        if (result != null) {
                            messages.addAll(result);
                        }
                        adapter.notifyDataSetChanged();
                        // Defaults to the newest message; an empty list gives -1, which the check
                        // below skips.
                        int position = messages.size() - 1;
                        if (scrollTo != null) {
                            for (int i = 0; i < messages.size(); i++) {
                                // The anchor is matched by uuid; if it is not in the loaded list,
                                // the view stays at the newest message.
                                if (messages.get(i).getUuid().equals(scrollTo.getUuid())) {
                                    position = i;
                                    break;
                                }
                            }
                        }
                        if (position >= 0) {
                            messageList.scrollToPosition(position);
                        }
                    }
                });
    }

    /**
     * 对方的 account 发出的是收到的消息，其余都是自己发的
     */
    private boolean isMine(IMMessage message) {
        return !account.equals(message.getFromAccount());
    }

    /**
     * Caches the row's root and its two text views so binding avoids repeated lookups.
     */
    private static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout root;
        final TextView timeView;
        final TextView contentView;

        MessageHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.p2p_item_root);
            timeView = itemView.findViewById(R.id.p2p_item_time);
            contentView = itemView.findViewById(R.id.p2p_item_content);
        }
    }

    /**
     * Uses a single row layout; the side and colours are chosen while binding.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_p2p_message, parent, false);
            return new MessageHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            IMMessage message = messages.get(position);
            boolean mine = isMine(message);
            // My messages line up at the end side and the peer's at the start side.
            holder.root.setGravity(mine ? Gravity.END : Gravity.START);
            // The time shows as month-day and 24-hour hour:minute.
            holder.timeView.setText(DateFormat.format("MM-dd HH:mm", message.getTime()));
            holder.contentView.setText(message.getContent());
            // Both colours are set on every bind, so a recycled row never keeps the other side's
            // look.
            holder.contentView.setBackgroundColor(ContextCompat.getColor(MyP2PMessageActivity.this,
                    mine ? R.color.p2p_bubble_mine : R.color.p2p_bubble_other));
            holder.contentView.setTextColor(ContextCompat.getColor(MyP2PMessageActivity.this,
                    mine ? R.color.p2p_text_mine : R.color.p2p_text_other));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}

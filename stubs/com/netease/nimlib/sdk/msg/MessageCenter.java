// Stand-in for the NetEase IM (NIM) SDK: the message service and its observers over an in-memory
// store. Without the IM server nothing arrives from other accounts; what the app sends or saves is
// kept per logged-in account and session for as long as the process lives, and every call
// completes at once.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.CompletedFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MessageCenter implements MsgService, MsgServiceObserve {
    private static final MessageCenter INSTANCE = new MessageCenter();

    /** Each IM account's sessions, so an account sees none of another's. */
    private final Map<String, Map<String, Session>> accounts = new HashMap<>();
    private final List<Observer<List<RecentContact>>> contactObservers = new ArrayList<>();
    private final List<Observer<RecentContact>> deleteObservers = new ArrayList<>();
    private String chattingAccount;

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        Session session = account == null ? null : sessions().get(key(account, sessionType));
        if (session != null && session.unreadCount > 0) {
            session.unreadCount = 0;
            notifyChanged(session);
        }
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> contacts = new ArrayList<>();
        for (Session session : sessions().values()) {
            contacts.add(session.snapshot());
        }
        Collections.sort(contacts, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return CompletedFuture.success(contacts);
    }

    @Override
    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (message == null || message.getSessionId() == null) {
            return CompletedFuture.failure(414);
        }
        if (NIMClient.getCurrentAccount() == null) {
            // Not logged in to the IM server.
            return CompletedFuture.failure(408);
        }
        // resend is ignored in this stub, so each call adds the message to its session again as a
        // new list entry, even with a uuid already stored there; in the SDK the flag marks a
        // resend of a message whose earlier send failed.
        store(message, true);
        return CompletedFuture.success(null);
    }

    @Override
    public synchronized InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        if (message == null || message.getSessionId() == null) {
            return CompletedFuture.failure(414);
        }
        store(message, notify);
        return CompletedFuture.success(null);
    }

    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageList(String sessionId, SessionTypeEnum sessionType) {
        Session session = sessions().get(key(sessionId, sessionType));
        return CompletedFuture.success(session == null ? new ArrayList<IMMessage>() : new ArrayList<>(session.messages));
    }

    @Override
    public synchronized void deleteChattingHistory(IMMessage message) {
        if (message == null) {
            return;
        }
        Session session = sessions().get(key(message.getSessionId(), message.getSessionType()));
        if (session == null) {
            return;
        }
        for (int i = 0; i < session.messages.size(); i++) {
            if (session.messages.get(i).getUuid().equals(message.getUuid())) {
                session.messages.remove(i);
                break;
            }
        }
    }

    @Override
    public synchronized void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Session session = sessions().get(key(account, sessionType));
        if (session != null && session.unreadCount > 0) {
            session.unreadCount = 0;
            notifyChanged(session);
        }
    }

    @Override
    public synchronized void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        Session session = sessions().remove(key(account, sessionType));
        if (session != null) {
            RecentContact deleted = session.snapshot();
            for (Observer<RecentContact> observer : new ArrayList<>(deleteObservers)) {
                observer.onEvent(deleted);
            }
        }
    }

    @Override
    public synchronized void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        contactObservers.remove(observer);
        if (register) {
            contactObservers.add(observer);
        }
    }

    @Override
    public synchronized void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        deleteObservers.remove(observer);
        if (register) {
            deleteObservers.add(observer);
        }
    }

    private void store(IMMessage message, boolean notify) {
        String key = key(message.getSessionId(), message.getSessionType());
        Session session = sessions().get(key);
        if (session == null) {
            session = new Session(message.getSessionId(), message.getSessionType());
            sessions().put(key, session);
        }
        session.messages.add(message);
        session.latest = message;
        String self = NIMClient.getCurrentAccount();
        boolean fromOther = message.getFromAccount() != null && !message.getFromAccount().equals(self);
        if (fromOther && !message.getSessionId().equals(chattingAccount)) {
            session.unreadCount++;
        }
        if (notify) {
            notifyChanged(session);
        }
    }

    /**
     * Observers run at once on the calling thread, inside the call that changed the session and
     * while the lock of this object is held; the SDK delivers these events later, on the main
     * thread.
     */
    private void notifyChanged(Session session) {
        List<RecentContact> changed = Collections.singletonList(session.snapshot());
        for (Observer<List<RecentContact>> observer : new ArrayList<>(contactObservers)) {
            observer.onEvent(changed);
        }
    }

    private Map<String, Session> sessions() {
        return accounts.computeIfAbsent(String.valueOf(NIMClient.getCurrentAccount()), account -> new LinkedHashMap<>());
    }

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }

    /** One session: its messages, latest message and unread count. */
    private static final class Session {
        final String contactId;
        final SessionTypeEnum sessionType;
        final List<IMMessage> messages = new ArrayList<>();
        IMMessage latest;
        int unreadCount;

        Session(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        RecentContact snapshot() {
            return new Contact(contactId, sessionType, latest, unreadCount);
        }
    }

    /** A recent contact as it was when it was reported. */
    private static final class Contact implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;
        private final IMMessage latest;
        private final int unreadCount;

        Contact(String contactId, SessionTypeEnum sessionType, IMMessage latest, int unreadCount) {
            this.contactId = contactId;
            this.sessionType = sessionType;
            this.latest = latest;
            this.unreadCount = unreadCount;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getContent() {
            return latest == null ? "" : latest.getContent();
        }

        @Override
        public String getFromAccount() {
            return latest == null ? null : latest.getFromAccount();
        }

        @Override
        public long getTime() {
            return latest == null ? 0 : latest.getTime();
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /** A message made by MessageBuilder. */
    static final class Message implements IMMessage {
        private final String uuid = UUID.randomUUID().toString();
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final String fromAccount;
        private final String content;
        private final long time = System.currentTimeMillis();

        Message(String sessionId, SessionTypeEnum sessionType, String fromAccount, String content) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.fromAccount = fromAccount;
            this.content = content;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }
    }
}

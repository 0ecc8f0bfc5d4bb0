/*
 * Stand-in for the app's backend server's notifications (part of StubServer): each user's
 * notifications in memory, newest first, listed page by page; those that wait for an answer
 * (family-circle applications 1170 and invitations 1180) are agreed or rejected through
 * /notice/status; listing them marks them read. Other routes add a notification for a user with
 * add(...) (an audited refund, 壹豆 credited for a task, seed.json's "announcements" for each new
 * user); MessageRoutes counts the unread ones per category.
 */
package com.ralnolio.familyhealth.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class NoticeRoutes {
    // 通知类型，与 app 的 NotificationListActivity 一致
    static final int FAMILY_APPLY = 1170;
    static final int FAMILY = 1175;
    static final int FAMILY_INVITE = 1180;
    static final int POINTS = 1193;

    // msgStatus
    static final int AGREED = 1;
    static final int REFUSED = -1;
    static final int EXPIRED = -2;

    private static final Map<StubServer, NoticeRoutes> INSTANCES = new WeakHashMap<>();

    /** What agreeing or rejecting a notification does; "010" when it no longer can be answered. */
    interface Answer {
        void answer(boolean agree) throws ApiException;
    }

    static class Notice {
        int receiverId;
        int code;
        int msgStatus;
        String createdTime;
        String title;
        String content;
        Map<String, Object> attach;
        transient int userId;
        transient Answer answer;
        transient boolean read;
    }

    private final List<Notice> notices = new ArrayList<>();
    private int nextId = 1;

    private NoticeRoutes() {
    }

    static void register(StubServer server) {
        NoticeRoutes routes = new NoticeRoutes();
        synchronized (INSTANCES) {
            INSTANCES.put(server, routes);
        }

        server.route("/notice/list", req -> {
            List<Notice> mine = noticesOf(server, req.user().id);
            java.util.Collections.reverse(mine);
            Map<String, Object> page = StubServer.page(mine, req.intParam("page", 1), req.intParam("pageSize", 10));
            for (Object n : (List<?>) page.get("dataList")) {
                ((Notice) n).read = true;
            }
            return page;
        });

        // 同意（1）或拒绝（-1）一条待处理的申请、邀请；已失效的标为 -2
        server.route("/notice/status", req -> {
            StubServer.User user = req.user();
            int receiverId = req.intParam("receiverId");
            int status = req.intParam("status");
            if (status != AGREED && status != REFUSED) {
                throw new ApiException(StubServer.BAD_PARAM, "状态错误");
            }
            Notice notice = null;
            for (Notice n : routes.notices) {
                if (n.receiverId == receiverId && n.userId == user.id) {
                    notice = n;
                }
            }
            if (notice == null || notice.answer == null) {
                throw new ApiException(StubServer.NOT_FOUND, "通知不存在");
            }
            if (notice.msgStatus != 0) {
                throw new ApiException(StubServer.HINT, "该通知已处理");
            }
            try {
                notice.answer.answer(status == AGREED);
            } catch (ApiException e) {
                if (StubServer.HINT.equals(e.getCode())) {
                    notice.msgStatus = EXPIRED;
                }
                throw e;
            }
            notice.msgStatus = status;
            return null;
        });
    }

    /** 壹豆 credited for a task: the user's 1193 notice. */
    static void pointsCredited(StubServer server, int userId, String task, int value) {
        add(server, userId, POINTS, "壹豆到账", "完成任务“" + task + "”，获得 " + value + " 壹豆", null, null);
    }

    /** The user's notifications, oldest first. */
    static List<Notice> noticesOf(StubServer server, int userId) {
        List<Notice> mine = new ArrayList<>();
        synchronized (INSTANCES) {
            for (Notice n : INSTANCES.get(server).notices) {
                if (n.userId == userId) {
                    mine.add(n);
                }
            }
        }
        return mine;
    }

    /**
     * Adds a notification for the user and returns its id (receiverId). answer is null for one that
     * needs no answer; attach holds url (999), telephone (1200) or refundServiceOrderId (2002).
     */
    public static int add(StubServer server, int userId, int code, String title, String content,
                          Map<String, Object> attach, Answer answer) {
        NoticeRoutes routes;
        synchronized (INSTANCES) {
            routes = INSTANCES.get(server);
        }
        synchronized (server) {
            Notice notice = new Notice();
            notice.receiverId = routes.nextId++;
            notice.userId = userId;
            notice.code = code;
            notice.title = title;
            notice.content = content;
            notice.attach = attach;
            notice.answer = answer;
            notice.createdTime = StubServer.now();
            routes.notices.add(notice);
            return notice.receiverId;
        }
    }
}

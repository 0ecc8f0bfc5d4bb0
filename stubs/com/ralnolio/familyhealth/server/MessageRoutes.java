/*
 * Stand-in for the app's backend server's message endpoints (part of StubServer): each user's
 * notifications (kept by NoticeRoutes), grouped into the categories of seed.json
 * ("messageCategories", each naming the notice codes it holds) with their unread counts; and each
 * user's chat list: the service accounts of seed.json ("chatList"), then the IM accounts the user
 * has consulted (a scheme's consultant) or started a chat with (chatInfo), named as seed.json's
 * "consultants" or the app's users name them.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MessageRoutes {
    private static final Map<StubServer, MessageRoutes> INSTANCES = new WeakHashMap<>();

    /** 用户 id -> 用户发起过会话的账号 */
    private final Map<Integer, List<Map<String, Object>>> chats = new HashMap<>();

    static void register(StubServer server) {
        MessageRoutes routes = new MessageRoutes();
        synchronized (INSTANCES) {
            INSTANCES.put(server, routes);
        }

        // 系统消息分类：最新一条的内容和时间、未读数
        server.route("/message/systemList", req -> {
            List<NoticeRoutes.Notice> mine = NoticeRoutes.noticesOf(server, req.user().id);
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : server.seedArray("messageCategories")) {
                JsonObject category = e.getAsJsonObject();
                NoticeRoutes.Notice latest = null;
                int count = 0;
                for (NoticeRoutes.Notice n : mine) {
                    if (category.getAsJsonArray("codes").contains(new JsonPrimitive(n.code))) {
                        latest = n;
                        count += n.read ? 0 : 1;
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("name", category.get("name").getAsString());
                row.put("icon", category.get("icon").getAsString());
                row.put("content", latest == null ? "暂无消息" : latest.content);
                row.put("createTime", latest == null ? "" : latest.createdTime);
                row.put("count", count);
                list.add(row);
            }
            return list;
        });

        // 会话列表：客服账号在前，之后是用户发起过会话的账号
        server.route("/message/chatList", req -> {
            JsonArray list = server.seedArray("chatList");
            for (Map<String, Object> chat : routes.chatsOf(req.user())) {
                list.add(StubServer.GSON.toJsonTree(chat));
            }
            return list;
        });

        // 会话列表里没有的账号：加入会话列表
        server.route("/message/chatInfo", req -> consulted(server, req.user(), req.requireParam("imId")));
    }

    /**
     * The user has consulted the account: it joins the user's chat list once (the seed's service
     * accounts are listed for everyone) under its own name; NOT_FOUND for an account nobody has.
     */
    static Map<String, Object> consulted(StubServer server, StubServer.User user, String imId) throws ApiException {
        List<Map<String, Object>> mine;
        synchronized (INSTANCES) {
            mine = INSTANCES.get(server).chatsOf(user);
        }
        for (Map<String, Object> chat : mine) {
            if (imId.equals(chat.get("imId"))) {
                return chat;
            }
        }
        JsonElement listed = seedAccount(server, "chatList", imId);
        if (listed != null) {
            return StubServer.GSON.fromJson(listed, Map.class);
        }
        JsonElement consultant = seedAccount(server, "consultants", imId);
        StubServer.User other = server.userByImId(imId);
        Map<String, Object> chat;
        if (consultant != null) {
            chat = StubServer.GSON.fromJson(consultant, Map.class);
        } else if (other != null) {
            chat = new LinkedHashMap<>();
            chat.put("imId", imId);
            chat.put("nickName", other.nickName);
            chat.put("portraitUrl", other.portraitUrl);
        } else {
            throw new ApiException(StubServer.NOT_FOUND, "账号不存在");
        }
        mine.add(chat);
        return chat;
    }

    /** The account of the seed.json array key with this imId, or null. */
    private static JsonElement seedAccount(StubServer server, String key, String imId) {
        for (JsonElement e : server.seedArray(key)) {
            if (imId.equals(e.getAsJsonObject().get("imId").getAsString())) {
                return e;
            }
        }
        return null;
    }

    private List<Map<String, Object>> chatsOf(StubServer.User user) {
        return chats.computeIfAbsent(user.id, id -> new ArrayList<>());
    }
}

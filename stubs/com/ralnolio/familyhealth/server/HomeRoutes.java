/*
 * Stand-in for the app's backend server (part of StubServer): the home tab — banners, the
 * recommended article (one of the recommend catalogue's) and the service entrances with their
 * schemes (seed.json "homeBanners", "homeRecommend", "homeService", "schemeGroups"); the scheme recommended to a user until it is
 * consulted; the device card, built from the family-device, blood-pressure, bracelet and
 * consultant-order endpoints; and which family members (from the family-circle endpoints) the family
 * page shows, in which order.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class HomeRoutes {
    /** 首页最多展示的家人（含自己） */
    static final int DISPLAY_MAX = 4;

    private static final Map<StubServer, HomeRoutes> INSTANCES = new WeakHashMap<>();

    private final StubServer server;
    /** userId -> 展示的家人（userId，按展示顺序，含自己） */
    private final Map<Integer, List<Integer>> shown = new HashMap<>();
    /** userId -> 咨询过的方案 */
    private final Map<Integer, Set<Integer>> consulted = new HashMap<>();
    /** 方案 -> 新增的咨询人数 */
    private final Map<Integer, Integer> consultAdded = new HashMap<>();
    /** userId -> 已关闭提醒的咨询订单 */
    private final Map<Integer, Set<Integer>> closedNotices = new HashMap<>();

    private HomeRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        HomeRoutes routes = new HomeRoutes(server);
        synchronized (INSTANCES) {
            INSTANCES.put(server, routes);
        }

        server.route("/home/banner", req -> server.seedArray("homeBanners"));
        // 编辑推荐的一条资讯（推荐目录中的内容）
        server.route("/home/recommend", req -> routes.call(req, "/recommend/detail",
                "infoId=" + server.seed("homeRecommend", Integer.class)));

        server.route("/home/entrance", req -> {
            JsonArray vos = new JsonArray();
            for (JsonElement group : server.seedArray("schemeGroups")) {
                group.getAsJsonObject().remove("schemes");
                vos.add(group);
            }
            JsonObject data = new JsonObject();
            data.add("schemeHomeVos", vos);
            return data;
        });

        // 为用户推荐的方案：第一个还没咨询过的
        server.route("/home/scheme", req -> {
            StubServer.User user = req.optionalUser();
            for (JsonObject scheme : routes.schemes(0)) {
                if (user != null && !set(routes.consulted, user.id).contains(scheme.get("id").getAsInt())) {
                    return scheme;
                }
            }
            return null;
        });

        server.route("/scheme/list", req -> {
            int id = req.intParam("id");
            boolean known = false;
            for (JsonElement group : server.seedArray("schemeGroups")) {
                known |= group.getAsJsonObject().get("homeId").getAsInt() == id;
            }
            if (!known) {
                throw new ApiException(StubServer.NOT_FOUND, "方案分类不存在");
            }
            return StubServer.page(routes.schemes(id), req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        // 咨询了方案：计入咨询人数，不再推荐给该用户
        server.route("/scheme/cancel", req -> {
            StubServer.User user = req.user();
            int id = req.intParam("id");
            if (routes.schemes(-id).isEmpty()) {
                throw new ApiException(StubServer.NOT_FOUND, "方案不存在");
            }
            if (set(routes.consulted, user.id).add(id)) {
                routes.consultAdded.merge(id, 1, Integer::sum);
            }
            // 方案的顾问进入用户的会话列表
            MessageRoutes.consulted(server, user, routes.schemes(-id).get(0).getAsJsonObject("imInfo").get("imId").getAsString());
            return null;
        });

        // 进入首页、下拉刷新时先刷新用户数据（校验登录）
        server.route("/home/refreshUserData", req -> {
            req.user();
            return null;
        });

        server.route("/home/device", req -> routes.deviceCard(req));

        server.route("/home/closeOrderNotice", req -> {
            StubServer.User user = req.user();
            Integer order = routes.readyOrder(req);
            if (order != null) {
                set(routes.closedNotices, user.id).add(order);
            }
            return null;
        });

        server.route("/home/displaySet", req -> {
            StubServer.User user = req.user();
            Map<Integer, JsonObject> relatives = routes.relatives(req);
            List<Integer> order = routes.shownOf(user, relatives);
            List<JsonObject> attention = new ArrayList<>();
            for (int id : order) {
                JsonObject person = id == user.id ? routes.self(user) : relatives.get(id);
                person.addProperty("isSelf", id == user.id);
                attention.add(person);
            }
            List<JsonObject> notAttention = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> relative : relatives.entrySet()) {
                if (!order.contains(relative.getKey())) {
                    notAttention.add(relative.getValue());
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("attention", attention);
            data.put("notAttention", notAttention);
            return data;
        });

        server.route("/home/displaySet/add", req -> {
            StubServer.User user = req.user();
            int id = req.intParam("familyUserId");
            Map<Integer, JsonObject> relatives = routes.relatives(req);
            if (!relatives.containsKey(id)) {
                throw new ApiException(StubServer.NOT_FOUND, "家人不存在");
            }
            List<Integer> order = routes.shownOf(user, relatives);
            if (!order.contains(id)) {
                if (order.size() >= DISPLAY_MAX) {
                    Map<String, Object> hint = new LinkedHashMap<>();
                    hint.put("title", "无法添加");
                    hint.put("content", "首页最多展示" + DISPLAY_MAX + "位家人，请先移除其他家人");
                    throw new ApiException(StubServer.HINT, "首页展示的家人已满", hint);
                }
                order.add(id);
            }
            return null;
        });

        server.route("/home/displaySet/remove", req -> {
            StubServer.User user = req.user();
            int id = req.intParam("familyUserId");
            if (id == user.id) {
                throw new ApiException(StubServer.BAD_PARAM, "不能移除自己");
            }
            routes.shownOf(user, routes.relatives(req)).remove(Integer.valueOf(id));
            return null;
        });

        // 新的展示顺序须正好是现在展示的家人
        server.route("/home/displaySet/sort", req -> {
            StubServer.User user = req.user();
            List<Integer> ids = req.json("familyUserIds", new TypeToken<List<Integer>>() {
            }.getType());
            List<Integer> order = routes.shownOf(user, routes.relatives(req));
            if (ids == null || ids.size() != order.size() || !new HashSet<>(ids).equals(new HashSet<>(order))) {
                throw new ApiException(StubServer.BAD_PARAM, "展示的家人已变化，请刷新");
            }
            order.clear();
            order.addAll(ids);
            return null;
        });
    }

    /** 家庭页展示的人（请求者首页展示设置中的家人）：用户 -> 显示名（自己为“我”），按展示顺序 */
    static Map<StubServer.User, String> shown(Request req) throws ApiException {
        HomeRoutes routes;
        synchronized (INSTANCES) {
            routes = INSTANCES.get(req.server());
        }
        StubServer.User user = req.user();
        Map<Integer, JsonObject> relatives = routes.relatives(req);
        Map<StubServer.User, String> map = new LinkedHashMap<>();
        for (int id : routes.shownOf(user, relatives)) {
            map.put(routes.server.userById(id), id == user.id ? "我" : relatives.get(id).get("remark").getAsString());
        }
        return map;
    }

    /**
     * 首页设备卡片：有药箱时给药箱与档案，有血压计时给最近一次血压，有手环时给今天的步数；
     * 都没有（或未登录）时给示例数据。另有服务顾问和一单待查看的咨询订单
     */
    private Object deviceCard(Request req) throws ApiException {
        StubServer.User user = req.optionalUser();
        JsonObject fake = server.seedObject("devices").getAsJsonObject("fakeLittleBear")
                .getAsJsonArray("measureDataList").get(0).getAsJsonObject();
        JsonObject card = new JsonObject();
        card.add("imInfo", server.seedObject("homeService"));
        if (user == null) {
            card.add("nickName", fake.get("name"));
            card.add("fakeData", fake);
            return card;
        }
        card.addProperty("nickName", user.nickName);
        card.addProperty("portraitUrl", user.portraitUrl);
        JsonObject self = null;
        for (JsonElement member : call(req, "/home/familyDevices", null).getAsJsonObject().getAsJsonArray("dataList")) {
            if (member.getAsJsonObject().get("userId").getAsInt() == user.id) {
                self = member.getAsJsonObject();
            }
        }
        boolean bear = self.has("littleBearId");
        boolean blood = self.get("isBindBlood").getAsBoolean();
        boolean bracelet = self.get("isBindBracelet").getAsBoolean();
        card.addProperty("isBindLittleBear", bear);
        card.add("littleBearId", self.get("littleBearId"));
        card.add("healthFile", self.get("healthFile"));
        if (blood) {
            JsonElement record = call(req, "/blood/checkInfo", null);
            JsonObject press = new JsonObject();
            // 没有测量记录时各项缺省（卡片显示为 -）
            if (record.isJsonObject()) {
                press.add("systolicPress", record.getAsJsonObject().get("shrinkp"));
                press.add("diastolicPress", record.getAsJsonObject().get("diastolep"));
                press.add("heartRate", record.getAsJsonObject().get("heart"));
            }
            card.add("bloodPress", press);
        }
        if (bracelet) {
            card.add("braceletData", call(req, "/bracelet/data", null).getAsJsonObject().get("braceletStep"));
        }
        if (!bear && !blood && !bracelet) {
            card.add("fakeData", fake);
        }
        Integer order = readyOrder(req);
        if (order != null) {
            card.addProperty("readyConsultantOrderId", order);
        }
        return card;
    }

    /** 最近一单服务中（状态 2）的咨询订单，提醒已关闭的不算 */
    private Integer readyOrder(Request req) throws ApiException {
        Set<Integer> closed = set(closedNotices, req.user().id);
        for (JsonElement e : call(req, "/consultantOrder/list", "pageSize=100").getAsJsonObject().getAsJsonArray("dataList")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (e.getAsJsonObject().get("status").getAsInt() == 2 && !closed.contains(id)) {
                return id;
            }
        }
        return null;
    }

    /** 另一个接口对同一用户的应答数据（处理器都在服务器的同一把锁内执行） */
    private JsonElement call(Request req, String path, String query) throws ApiException {
        try {
            Request inner = new Request(server, "GET", path, query, null, req.token(), new ByteArrayInputStream(new byte[0]));
            return StubServer.GSON.toJsonTree(server.handler(path).handle(inner));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 分类 groupId 的方案（0 为全部，负数为 id 为其相反数的那一个），咨询人数含新增的 */
    private List<JsonObject> schemes(int groupId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.seedArray("schemeGroups")) {
            JsonObject group = e.getAsJsonObject();
            for (JsonElement s : group.getAsJsonArray("schemes")) {
                JsonObject scheme = s.getAsJsonObject();
                int id = scheme.get("id").getAsInt();
                if (groupId == 0 || groupId == group.get("homeId").getAsInt() || groupId == -id) {
                    scheme.addProperty("consultNum", scheme.get("consultNum").getAsInt() + consultAdded.getOrDefault(id, 0));
                    list.add(scheme);
                }
            }
        }
        return list;
    }

    /**
     * 与请求者同在家庭圈的人（不含自己），取自家庭圈接口：userId -> {familyUserId（即 userId）, remark
     * （备注，未设置时为昵称）, gender, age}，按家庭圈与加入先后
     */
    private Map<Integer, JsonObject> relatives(Request req) throws ApiException {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement family : call(req, "/family/list", "pageSize=100").getAsJsonObject().getAsJsonArray("dataList")) {
            for (JsonElement member : family.getAsJsonObject().getAsJsonArray("familyUserList")) {
                JsonObject info = call(req, "/family/userInfo", "familyUserId=" + member.getAsJsonObject().get("id")).getAsJsonObject();
                StubServer.User u = server.userByPhone(info.get("mobile").getAsString());
                if (u.id != req.user().id && !map.containsKey(u.id)) {
                    String remark = member.getAsJsonObject().get("remark").getAsString();
                    JsonObject person = self(u);
                    person.addProperty("remark", remark.isEmpty() ? u.nickName : remark);
                    person.add("age", info.get("age"));
                    map.put(u.id, person);
                }
            }
        }
        return map;
    }

    /** 展示的家人，已不在家庭圈中的不再展示；初始只有自己 */
    private List<Integer> shownOf(StubServer.User user, Map<Integer, JsonObject> relatives) {
        List<Integer> order = shown.computeIfAbsent(user.id, id -> new ArrayList<>(List.of(id)));
        order.removeIf(id -> id != user.id && !relatives.containsKey(id));
        return order;
    }

    /** 展示设置中的一人，自己的备注为“我” */
    private static JsonObject self(StubServer.User u) {
        JsonObject person = new JsonObject();
        person.addProperty("familyUserId", u.id);
        person.addProperty("remark", "我");
        person.addProperty("gender", u.gender);
        return person;
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int userId) {
        return map.computeIfAbsent(userId, id -> new HashSet<>());
    }
}

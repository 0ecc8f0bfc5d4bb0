/*
 * Stand-in for the app's backend server (part of StubServer): recommended content — the recommend
 * tab's banners and channels, each channel's articles and videos page by page, an item's details
 * with related items, article clicks and the video consultant's chat account. The catalogue comes
 * from seed.json ("recommendBanners", "recommendChannels", "recommendInfos"); clicks are counted
 * in memory.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class RecommendRoutes {
    /** 每个服务端各自的资讯点击数：infoId -> 次数 */
    private static final Map<StubServer, Map<Integer, Integer>> CLICKS = new WeakHashMap<>();

    private RecommendRoutes() {
    }

    static void register(StubServer server) {
        Map<Integer, Integer> clicks = new HashMap<>();
        synchronized (CLICKS) {
            CLICKS.put(server, clicks);
        }
        server.route("/recommend/banners", req -> server.seedArray("recommendBanners"));
        server.route("/recommend/channels", req -> server.seedArray("recommendChannels"));

        // 频道内上线的内容，按种子顺序（新的在前）分页
        server.route("/recommend/list", req -> {
            int channelId = req.intParam("channelId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject info : infos(server)) {
                if (info.get("isOnline").getAsBoolean() && info.getAsJsonArray("channelIds").contains(new JsonPrimitive(channelId))) {
                    list.add(info);
                }
            }
            return StubServer.page(list, req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        // 详情；相关推荐为同类型（资讯或视频）的其他上线内容，最多 4 条
        server.route("/recommend/detail", req -> {
            int infoId = req.intParam("infoId");
            JsonObject detail = find(server, infoId);
            List<JsonObject> related = new ArrayList<>();
            for (JsonObject info : infos(server)) {
                if (related.size() < 4 && info.get("isOnline").getAsBoolean() && info.get("infoId").getAsInt() != infoId
                        && info.get("typeCont").equals(detail.get("typeCont"))) {
                    related.add(info);
                }
            }
            detail.add("recommendList", StubServer.GSON.toJsonTree(related));
            return detail;
        });

        server.route("/recommend/click", req -> {
            int infoId = find(server, req.intParam("infoId")).get("infoId").getAsInt();
            clicks.merge(infoId, 1, Integer::sum);
            return null;
        });

        server.route("/recommend/imId", req -> {
            Map<String, String> data = new HashMap<>();
            data.put("imId", server.seedObject("mine").get("serviceImId").getAsString());
            return data;
        });
    }

    /** 资讯被点击的次数 */
    public static int clicks(StubServer server, int infoId) {
        synchronized (CLICKS) {
            return CLICKS.get(server).getOrDefault(infoId, 0);
        }
    }

    /** 种子中的内容，补上封面、页面与视频地址（按 infoId 生成） */
    private static List<JsonObject> infos(StubServer server) {
        List<JsonObject> infos = new ArrayList<>();
        for (JsonElement element : server.seedArray("recommendInfos")) {
            JsonObject info = element.getAsJsonObject();
            int id = info.get("infoId").getAsInt();
            info.addProperty("pageUrl", server.baseUrl() + "/static/recommend_" + id + ".png");
            info.addProperty("shareUrl", server.baseUrl() + "/h5/recommend/" + id);
            if (info.get("typeCont").getAsInt() == 2) {
                info.addProperty("videoUrl", server.baseUrl() + "/media/recommend_" + id + ".mp4");
            }
            infos.add(info);
        }
        return infos;
    }

    private static JsonObject find(StubServer server, int infoId) throws ApiException {
        for (JsonObject info : infos(server)) {
            if (info.get("infoId").getAsInt() == infoId) {
                return info;
            }
        }
        throw new ApiException(StubServer.NOT_FOUND, "内容不存在");
    }
}

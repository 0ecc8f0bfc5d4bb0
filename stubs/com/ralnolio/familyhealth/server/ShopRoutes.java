/*
 * Stand-in for the app's backend server (part of StubServer): the 壹豆 points — the points page
 * and its tasks, task events with their tips, and the points history. The tasks come from
 * seed.json ("pointsTasks"); per-user task progress and history are kept in memory. The shop
 * catalogue is answered by ShopOrderRoutes, which asks this class for the points still to earn
 * and for history lines when an order spends or returns points.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class ShopRoutes {
    /** 新人任务的天数 */
    private static final int NEW_USER_DAYS = 3;

    private static final Map<StubServer, ShopRoutes> INSTANCES = new WeakHashMap<>();

    private final StubServer server;
    /** 用户 id -> 任务进度（key 为 范围:任务id，范围是 new 或日常任务的日期） */
    private final Map<Integer, Map<String, Integer>> progress = new HashMap<>();
    /** 用户 id -> 壹豆明细，新的在前 */
    private final Map<Integer, List<Map<String, Object>>> records = new HashMap<>();

    private ShopRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ShopRoutes routes = new ShopRoutes(server);
        synchronized (INSTANCES) {
            INSTANCES.put(server, routes);
        }

        // ---------------------------------------------------------------- 壹豆

        // 我的壹豆页：注册后前 3 天是新人任务（indexDay 1~3），之后是每天的日常任务（indexDay 0）
        server.route("/points/info", req -> {
            StubServer.User user = req.user();
            int day = routes.newUserDay(user);
            boolean[] states = new boolean[NEW_USER_DAYS];
            for (int i = 0; i < NEW_USER_DAYS; i++) {
                states[i] = routes.dayDone(user, i + 1);
            }
            List<Map<String, Object>> taskVoList = new ArrayList<>();
            for (JsonObject task : routes.currentTasks(user)) {
                int rate = task.get("rate").getAsInt();
                int cur = Math.min(rate, routes.progressOf(user, task));
                Map<String, Object> vo = new LinkedHashMap<>();
                vo.put("taskRelId", task.get("id").getAsString());
                vo.put("taskName", task.get("name").getAsString());
                vo.put("taskDesc", task.get("desc").getAsString());
                vo.put("curRate", cur);
                vo.put("taskRate", rate);
                vo.put("taskVal", task.get("val").getAsInt());
                vo.put("taskState", cur >= rate ? 1 : 0);
                vo.put("clientJump", task.get("clientJump").getAsInt());
                vo.put("clientParam", task.has("clientParam") ? task.get("clientParam").getAsString() : "");
                taskVoList.add(vo);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("integral", user.integral);
            data.put("indexDay", day);
            data.put("indexStates", states);
            data.put("taskVoList", taskVoList);
            data.put("rewardUrl", server.seedObject("pointsTasks").get("rewardUrl").getAsString());
            data.put("imId", server.seedObject("mine").get("serviceImId").getAsString());
            return data;
        });

        server.route("/points/checklist", req -> {
            StubServer.User user = req.user();
            return StubServer.page(routes.recordsOf(user), req.intParam("page", 1), req.intParam("pageSize", 10));
        });

        // 完成一次某个任务；任务因此完成时返回提示，否则返回空提示
        server.route("/points/completeTask", req -> {
            StubServer.User user = req.user();
            int indexDay = req.intParam("indexDay", 0);
            String taskRelId = req.requireParam("taskRelId");
            if (indexDay != routes.newUserDay(user)) {
                throw new ApiException(StubServer.BAD_PARAM, "任务已过期");
            }
            for (JsonObject task : routes.currentTasks(user)) {
                if (task.get("id").getAsString().equals(taskRelId)) {
                    return routes.advance(user, task);
                }
            }
            throw new ApiException(StubServer.NOT_FOUND, "任务不存在");
        });

        // 上报任务事件（1 看视频，2 读资讯，3 分享邀请，4 绑定设备，5 商城兑换，6 看消息）
        server.route("/points/taskTip", req -> taskEvent(server, req.user(), req.intParam("eventId")));
    }

    // ---------------------------------------------------------------- for other routes

    /**
     * A task event of the user (ids as for /points/taskTip): advances the current tasks of that
     * event and returns the tip {tipTaskName, tipTaskVal} of a task it completes, or an empty tip.
     */
    static Map<String, Object> taskEvent(StubServer server, StubServer.User user, int eventId) {
        ShopRoutes routes = of(server);
        Map<String, Object> tip = new LinkedHashMap<>();
        for (JsonObject task : routes.currentTasks(user)) {
            if (task.get("eventId").getAsInt() == eventId) {
                Map<String, Object> t = routes.advance(user, task);
                if (tip.isEmpty()) {
                    tip = t;
                }
            }
        }
        return tip;
    }

    /** 今天还可领取的壹豆：当前任务中未完成者的奖励之和（商城页的“待领”） */
    static int undoIntegral(StubServer server, StubServer.User user) {
        ShopRoutes routes = of(server);
        int undo = 0;
        for (JsonObject task : routes.currentTasks(user)) {
            if (routes.progressOf(user, task) < task.get("rate").getAsInt()) {
                undo += task.get("val").getAsInt();
            }
        }
        return undo;
    }

    /** Changes the user's 壹豆 by chgVal (negative to spend) and adds a history line. */
    static void changeIntegral(StubServer server, StubServer.User user, String name, int chgVal) {
        of(server).addRecord(user, name, chgVal);
    }

    private static ShopRoutes of(StubServer server) {
        synchronized (INSTANCES) {
            ShopRoutes routes = INSTANCES.get(server);
            if (routes == null) {
                throw new IllegalStateException("ShopRoutes not registered on this server");
            }
            return routes;
        }
    }

    // ---------------------------------------------------------------- points

    /** 1~3 during the first three calendar days after sign-up, then 0. */
    private int newUserDay(StubServer.User user) {
        int day = daysBetween(user.createdTime, System.currentTimeMillis()) + 1;
        return day <= NEW_USER_DAYS ? day : 0;
    }

    private static int daysBetween(long from, long to) {
        Calendar a = startOfDay(from);
        Calendar b = startOfDay(to);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 3600 * 1000.0));
    }

    private static Calendar startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The tasks of a new-user day (1~3) or, for 0, the daily tasks. */
    private List<JsonObject> tasksOf(int indexDay) {
        JsonObject config = server.seedObject("pointsTasks");
        JsonArray array = indexDay == 0 ? config.getAsJsonArray("daily")
                : config.getAsJsonArray("newUser").get(indexDay - 1).getAsJsonArray();
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement e : array) {
            JsonObject task = e.getAsJsonObject();
            task.addProperty("indexDay", indexDay);
            tasks.add(task);
        }
        return tasks;
    }

    private List<JsonObject> currentTasks(StubServer.User user) {
        return tasksOf(newUserDay(user));
    }

    /** New-user tasks count once; daily tasks start again every day. */
    private static String progressKey(JsonObject task) {
        String scope = task.get("indexDay").getAsInt() == 0
                ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : "new";
        return scope + ":" + task.get("id").getAsString();
    }

    private int progressOf(StubServer.User user, JsonObject task) {
        Map<String, Integer> map = progress.get(user.id);
        Integer value = map == null ? null : map.get(progressKey(task));
        return value == null ? 0 : value;
    }

    private boolean dayDone(StubServer.User user, int indexDay) {
        for (JsonObject task : tasksOf(indexDay)) {
            if (progressOf(user, task) < task.get("rate").getAsInt()) {
                return false;
            }
        }
        return true;
    }

    /** One more time done; on reaching the rate the reward is added and its tip returned. */
    private Map<String, Object> advance(StubServer.User user, JsonObject task) {
        Map<String, Object> tip = new LinkedHashMap<>();
        int rate = task.get("rate").getAsInt();
        int done = progressOf(user, task);
        if (done >= rate) {
            return tip;
        }
        done++;
        progress.computeIfAbsent(user.id, k -> new HashMap<>()).put(progressKey(task), done);
        if (done == rate) {
            String name = task.get("name").getAsString();
            int val = task.get("val").getAsInt();
            addRecord(user, name, val);
            NoticeRoutes.pointsCredited(server, user.id, name, val);
            tip.put("tipTaskName", name);
            tip.put("tipTaskVal", val);
        }
        return tip;
    }

    private List<Map<String, Object>> recordsOf(StubServer.User user) {
        return records.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    private void addRecord(StubServer.User user, String name, int chgVal) {
        if (chgVal == 0) {
            return;
        }
        user.integral += chgVal;
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("taskName", name);
        record.put("createTime", StubServer.now());
        record.put("chgVal", chgVal);
        recordsOf(user).add(0, record);
    }
}

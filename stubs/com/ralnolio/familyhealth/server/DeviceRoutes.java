/*
 * Stand-in for the app's backend server (part of StubServer): the smart-device endpoints — device
 * kinds (seed.json "devices"), binding and unbinding of the blood-pressure meter, the bracelet and
 * the medical kit (each device bound to one account at a time), blood-pressure records, bracelet
 * settings and alarms, the medical kits activated by phone (seed) and the service chat accounts.
 * State is kept in memory per user.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class DeviceRoutes {
    static final int TYPE_BRACELET = 1;
    static final int TYPE_MEDICAL_KIT = 2;
    static final int TYPE_BLOOD = 5;

    private static final Pattern TIME = Pattern.compile("([01]?\\d|2[0-3]):[0-5]\\d");
    private static final Pattern WEEKDAYS = Pattern.compile("([0-6](,[0-6])*)?");
    private static final String[] SETTING_INTS = {"callAlert", "msgAlert", "wechatAlert", "qqAlert", "notAlert",
            "showMusicControl", "showPhotoControl", "showHeartRate", "showRun", "finesseBrightScreen",
            "autoCheckHeart", "checkFrequency", "actAlert", "dialStyle"};
    private static final String[] SETTING_TIMES = {"notAlertStart", "notAlertEnd", "gestureStart", "gestureEnd"};

    /** One bound device of a user. */
    static final class Binding {
        final int deviceType;
        final String deviceName;
        /** 血压计为设备名，手环为蓝牙地址，药箱为设备号 */
        final String deviceMac;
        final String bindTime;
        /** 药箱：绑定的档案 */
        String recordId;
        String bearId;

        Binding(int deviceType, String deviceName, String deviceMac) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceMac = deviceMac;
            this.bindTime = StubServer.now();
        }
    }

    static final class Alarm {
        int id;
        String name;
        String weekday;
        String time;
        int open;
        int alarmIndex;
    }

    static final class BloodRecord {
        int shrinkp;
        int diastolep;
        int heart;
        int results;
        String createTime;
    }

    private final StubServer server;
    /** userId -> deviceType -> binding */
    private final Map<Integer, Map<Integer, Binding>> bindings = new HashMap<>();
    /** "type:mac" -> userId */
    private final Map<String, Integer> owners = new HashMap<>();
    /** bracelet mac -> settings */
    private final Map<String, JsonObject> braceletSettings = new HashMap<>();
    /** bracelet mac -> alarms */
    private final Map<String, List<Alarm>> alarms = new HashMap<>();
    /** userId -> records, newest first */
    private final Map<Integer, List<BloodRecord>> bloodRecords = new HashMap<>();
    /** "userId:type" already rewarded for binding */
    private final Set<String> rewarded = new HashSet<>();
    private int nextAlarmId = 1;

    private DeviceRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        DeviceRoutes routes = new DeviceRoutes(server);
        routes.routes();
        routes.familyRoutes();
    }

    private void routes() {
        // 设备种类
        server.route("/device/list", req -> devices().get("kinds"));

        // 已绑定的设备
        server.route("/device/bindList", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Binding b : bindingsOf(req.user()).values()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("deviceType", b.deviceType);
                item.put("deviceName", b.deviceName);
                item.put("isBind", true);
                item.put("deviceMac", b.deviceMac);
                list.add(item);
            }
            return list;
        });

        // 一台设备（蓝牙地址）是否已被绑定
        server.route("/device/bindStatus", req -> {
            String mac = req.requireParam("mac").toUpperCase();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("mac", mac);
            item.put("isBind", owners.containsKey(key(TYPE_BRACELET, mac)));
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(item);
            return list;
        });

        // 绑定手环（按蓝牙地址）；已绑定的另一只手环被替换
        server.route("/device/bind", req -> {
            StubServer.User user = req.user();
            String mac = req.requireParam("mac").toUpperCase();
            int type = req.intParam("deviceType");
            if (type != TYPE_BRACELET) {
                throw new ApiException(StubServer.BAD_PARAM, "不支持的设备类型");
            }
            String name = req.param("deviceName");
            bind(user, new Binding(TYPE_BRACELET, name == null ? "" : name, mac));
            if (!braceletSettings.containsKey(mac)) {
                JsonObject setting = devices().getAsJsonObject("braceletSetting").deepCopy();
                setting.addProperty("mac", mac);
                braceletSettings.put(mac, setting);
            }
            if (!alarms.containsKey(mac)) {
                alarms.put(mac, new ArrayList<Alarm>());
            }
            return reward(user, TYPE_BRACELET);
        });

        // 按设备名绑定血压计
        server.route("/blood/bind", req -> {
            StubServer.User user = req.user();
            String name = req.requireParam("deviceName").trim();
            bind(user, new Binding(TYPE_BLOOD, name, name));
            return reward(user, TYPE_BLOOD);
        });

        // 解绑血压计或手环
        server.route("/device/unbind", req -> {
            StubServer.User user = req.user();
            String mac = req.requireParam("mac");
            Map<Integer, Binding> mine = bindingsOf(user);
            for (int type : new int[]{TYPE_BLOOD, TYPE_BRACELET}) {
                Binding b = mine.get(type);
                if (b != null && b.deviceMac.equalsIgnoreCase(mac)) {
                    unbind(user, type);
                    return null;
                }
            }
            throw new ApiException(StubServer.NOT_FOUND, "未找到该设备");
        });

        server.route("/bracelet/unbind", req -> {
            StubServer.User user = req.user();
            ownBracelet(user, req.requireParam("deviceId"));
            unbind(user, TYPE_BRACELET);
            return null;
        });

        server.route("/device/serviceImId", req -> imId("serviceImId"));
        server.route("/bracelet/consultImId", req -> imId("consultImId"));

        // ---------------------------------------------------------------- 血压

        server.route("/blood/bindInfo", req -> {
            Binding b = bindingsOf(req.user()).get(TYPE_BLOOD);
            if (b == null) {
                return null;
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("deviceMac", b.deviceMac);
            bean.put("deviceName", b.deviceName);
            bean.put("bindTime", b.bindTime);
            return bean;
        });

        server.route("/blood/checkList", req -> StubServer.page(recordsOf(req.user().id),
                req.intParam("page", 1), req.intParam("pageSize", 10)));

        // 某位用户（0 为自己）最近一次血压；没有记录时 data 为空
        server.route("/blood/checkInfo", req -> {
            StubServer.User user = req.user();
            int userId = req.intParam("userId", 0);
            if (userId != 0 && server.userById(userId) == null) {
                throw new ApiException(StubServer.NOT_FOUND, "用户不存在");
            }
            List<BloodRecord> records = recordsOf(userId == 0 ? user.id : userId);
            return records.isEmpty() ? null : records.get(0);
        });

        // 已绑定的血压计测得的结果
        server.route("/blood/upload", req -> {
            StubServer.User user = req.user();
            if (!bindingsOf(user).containsKey(TYPE_BLOOD)) {
                throw new ApiException(StubServer.NOT_FOUND, "请先绑定血压计");
            }
            BloodRecord r = new BloodRecord();
            r.shrinkp = req.intParam("shrinkp");
            r.diastolep = req.intParam("diastolep");
            r.heart = req.intParam("heart");
            if (r.shrinkp < 40 || r.shrinkp > 300 || r.diastolep < 20 || r.diastolep >= r.shrinkp || r.heart < 20 || r.heart > 250) {
                throw new ApiException(StubServer.BAD_PARAM, "测量数据异常");
            }
            // 0 偏低，1 正常，2 偏高
            if (r.shrinkp >= 140 || r.diastolep >= 90) {
                r.results = 2;
            } else if (r.shrinkp < 90 || r.diastolep < 60) {
                r.results = 0;
            } else {
                r.results = 1;
            }
            r.createTime = StubServer.now();
            recordsOf(user.id).add(0, r);
            return r;
        });

        // ---------------------------------------------------------------- 手环

        server.route("/bracelet/setting", req -> {
            String mac = ownBracelet(req.user(), req.requireParam("mac"));
            return braceletSettings.get(mac);
        });

        // 修改设置：setting 中出现的项才修改
        server.route("/bracelet/updateSetting", req -> {
            StubServer.User user = req.user();
            JsonElement element = req.json("setting");
            if (element == null || !element.isJsonObject()) {
                throw new ApiException(StubServer.BAD_PARAM, "缺少参数 setting");
            }
            JsonObject change = element.getAsJsonObject();
            String mac = ownBracelet(user, change.has("mac") ? change.get("mac").getAsString() : null);
            JsonObject setting = braceletSettings.get(mac);
            JsonObject checked = new JsonObject();
            for (String name : SETTING_INTS) {
                if (change.has(name) && !change.get(name).isJsonNull()) {
                    int value;
                    try {
                        value = (int) change.get(name).getAsDouble();
                    } catch (RuntimeException e) {
                        throw new ApiException(StubServer.BAD_PARAM, "参数格式错误 " + name);
                    }
                    boolean ok = "checkFrequency".equals(name) ? value > 0 && value <= 24 * 60
                            : "dialStyle".equals(name) ? value >= 1 && value <= 3 : value == 0 || value == 1;
                    if (!ok) {
                        throw new ApiException(StubServer.BAD_PARAM, "参数错误 " + name);
                    }
                    checked.addProperty(name, value);
                }
            }
            for (String name : SETTING_TIMES) {
                if (change.has(name) && !change.get(name).isJsonNull()) {
                    String value = change.get(name).getAsString().trim();
                    if (!TIME.matcher(value).matches()) {
                        throw new ApiException(StubServer.BAD_PARAM, "时间格式错误 " + name);
                    }
                    checked.addProperty(name, value);
                }
            }
            for (Map.Entry<String, JsonElement> e : checked.entrySet()) {
                setting.add(e.getKey(), e.getValue());
            }
            return setting;
        });

        server.route("/bracelet/alarms", req -> {
            String mac = ownBracelet(req.user(), req.requireParam("mac"));
            List<Alarm> list = new ArrayList<>(alarms.get(mac));
            Collections.sort(list, new Comparator<Alarm>() {
                @Override
                public int compare(Alarm a, Alarm b) {
                    return Integer.compare(a.alarmIndex, b.alarmIndex);
                }
            });
            return list;
        });

        // 最多 3 个闹钟，对应手环上的位置 0..2
        server.route("/bracelet/addClock", req -> {
            String mac = ownBracelet(req.user(), req.requireParam("deviceId"));
            List<Alarm> list = alarms.get(mac);
            if (list.size() >= 3) {
                throw new ApiException(StubServer.BAD_PARAM, "最多添加3个闹钟");
            }
            int index = req.intParam("alarmIndex");
            for (Alarm a : list) {
                if (a.alarmIndex == index) {
                    throw new ApiException(StubServer.BAD_PARAM, "该闹钟位置已被占用");
                }
            }
            if (index < 0 || index > 2) {
                throw new ApiException(StubServer.BAD_PARAM, "参数错误 alarmIndex");
            }
            Alarm alarm = new Alarm();
            alarm.id = nextAlarmId++;
            alarm.alarmIndex = index;
            fillAlarm(alarm, req);
            list.add(alarm);
            return alarm;
        });

        server.route("/bracelet/updateAlarm", req -> {
            String mac = ownBracelet(req.user(), req.requireParam("mac"));
            Alarm alarm = findAlarm(alarms.get(mac), req.intParam("id"));
            fillAlarm(alarm, req);
            return alarm;
        });

        server.route("/bracelet/deleteClock", req -> {
            Binding b = bindingsOf(req.user()).get(TYPE_BRACELET);
            int id = req.intParam("id");
            if (b != null) {
                Iterator<Alarm> it = alarms.get(b.deviceMac).iterator();
                while (it.hasNext()) {
                    if (it.next().id == id) {
                        it.remove();
                        return null;
                    }
                }
            }
            throw new ApiException(StubServer.NOT_FOUND, "闹钟不存在");
        });

        // ---------------------------------------------------------------- 小熊智慧药箱

        server.route("/medicalKit/byPhone", req -> {
            JsonObject kit = kitBy("phone", req.requireParam("phone").trim());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userId", kit.get("bearId").getAsString());
            data.put("deviceNo", kit.get("deviceNo").getAsString());
            return data;
        });

        server.route("/medicalKit/users", req -> kitBy("bearId", req.requireParam("bearId")).get("users"));

        // 绑定到药箱中的一份档案；带 phone 时先核对药箱手机号和验证码（类型 3）
        server.route("/medicalKit/bind", req -> {
            StubServer.User user = req.user();
            JsonObject kit = kitBy("deviceNo", req.requireParam("deviceNo"));
            String phone = req.param("phone");
            if (phone != null && !phone.trim().isEmpty()) {
                if (!phone.trim().equals(kit.get("phone").getAsString())) {
                    throw new ApiException(StubServer.BAD_PARAM, "手机号与药箱不匹配");
                }
                server.consumeSmsCode(phone.trim(), req.requireParam("code"), 3);
            }
            String recordId = req.requireParam("userId");
            boolean found = false;
            for (JsonElement u : kit.getAsJsonArray("users")) {
                if (recordId.equals(u.getAsJsonObject().get("id").getAsString())) {
                    found = true;
                }
            }
            if (!found) {
                throw new ApiException(StubServer.NOT_FOUND, "健康档案不存在");
            }
            Binding binding = new Binding(TYPE_MEDICAL_KIT, "小熊智慧药箱", kit.get("deviceNo").getAsString());
            binding.recordId = recordId;
            binding.bearId = kit.get("bearId").getAsString();
            bind(user, binding);
            return reward(user, TYPE_MEDICAL_KIT);
        });

        server.route("/medicalKit/unbind", req -> {
            StubServer.User user = req.user();
            Binding b = bindingsOf(user).get(TYPE_MEDICAL_KIT);
            // 用户只绑定一个药箱：未指明设备号时解绑自己的药箱
            String deviceNo = req.param("deviceNo");
            if (b == null || deviceNo != null && !b.deviceMac.equals(deviceNo)) {
                throw new ApiException(StubServer.NOT_FOUND, "未找到该设备");
            }
            unbind(user, TYPE_MEDICAL_KIT);
            return null;
        });
    }

    /**
     * The family device page: the members shown (HomeRoutes) with their devices, the data the
     * bracelet has synced (generated per bracelet and day, since there is no real bracelet behind
     * it) and the medical kit measurements (seed.json "devices.kitRecords").
     */
    private void familyRoutes() {
        server.route("/home/familyDevices", req -> {
            List<Object> members = new ArrayList<>();
            // 首页展示设置中的家人，按展示顺序
            for (Map.Entry<StubServer.User, String> shown : HomeRoutes.shown(req).entrySet()) {
                StubServer.User user = shown.getKey();
                Map<Integer, Binding> mine = bindingsOf(user);
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("userId", user.id);
                member.put("remark", shown.getValue());
                member.put("portraitUrl", user.portraitUrl);
                member.put("isBindBlood", mine.containsKey(TYPE_BLOOD));
                member.put("isBindBracelet", mine.containsKey(TYPE_BRACELET));
                Binding kit = mine.get(TYPE_MEDICAL_KIT);
                member.put("littleBearId", kit == null ? null : kit.bearId);
                member.put("healthFile", kit == null ? null : kit.recordId);
                // 没有设备的成员带示例数据
                if (!mine.containsKey(TYPE_BRACELET)) {
                    member.put("fakeBracelet", devices().get("fakeBracelet"));
                }
                if (kit == null) {
                    member.put("fakeLittleBear", devices().get("fakeLittleBear"));
                }
                members.add(member);
            }
            Map<String, Object> family = new LinkedHashMap<>();
            family.put("imId", devices().get("serviceImId").getAsString());
            family.put("dataList", members);
            return family;
        });

        // 手环今天的数据与健康建议
        server.route("/bracelet/data", req -> {
            String mac = braceletOf(req);
            Calendar today = Calendar.getInstance();
            Day day = day(mac, today);
            Calendar lastNight = Calendar.getInstance();
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("step", day.step);
            step.put("stepKm", String.format(java.util.Locale.US, "%.2f", day.step * 0.0007));
            step.put("stepOutCalory", String.format(java.util.Locale.US, "%.1f", day.step * 0.04));
            int latest = day.heart.isEmpty() ? 0 : day.heart.get(day.heart.size() - 1)[1];
            if (latest == 0) {
                // 今天还没有测量时取昨天最后一次
                lastNight.add(Calendar.DAY_OF_MONTH, -1);
                List<int[]> yesterday = day(mac, lastNight).heart;
                latest = yesterday.isEmpty() ? 0 : yesterday.get(yesterday.size() - 1)[1];
            }
            Map<String, Object> heart = new LinkedHashMap<>();
            heart.put("nums", latest);
            heart.put("suggest", latest == 0 ? null : heartSuggest(latest));
            Map<String, Object> sleep = new LinkedHashMap<>();
            sleep.put("totalMinutes", day.sleepTotal);
            sleep.put("suggest", day.sleepTotal == 0 ? null : sleepSuggest(day.sleepTotal));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("braceletStep", step);
            data.put("braceletHeartRate", heart);
            data.put("braceletSleep", sleep);
            return data;
        });

        server.route("/bracelet/step", req -> stepRecord(braceletOf(req), dateParam(req)));

        server.route("/bracelet/stepList", req -> {
            String mac = braceletOf(req);
            List<Object> list = new ArrayList<>();
            for (Calendar date : window(req)) {
                list.add(stepRecord(mac, date));
            }
            return list;
        });

        server.route("/bracelet/sleep", req -> sleepRecord(braceletOf(req), dateParam(req)));

        server.route("/bracelet/sleepList", req -> {
            String mac = braceletOf(req);
            List<Object> list = new ArrayList<>();
            for (Calendar date : window(req)) {
                list.add(sleepRecord(mac, date));
            }
            return list;
        });

        // 心率按天分页，每页 3 天，新的在前；最多 60 天
        server.route("/bracelet/heartRates", req -> {
            String mac = braceletOf(req);
            int page = Math.max(1, req.intParam("page", 1));
            List<Object> days = new ArrayList<>();
            for (int i = (page - 1) * 3; i < page * 3 && i < 60; i++) {
                Calendar date = Calendar.getInstance();
                date.add(Calendar.DAY_OF_MONTH, -i);
                List<Object> readings = new ArrayList<>();
                List<int[]> heart = day(mac, date).heart;
                for (int j = heart.size() - 1; j >= 0; j--) {
                    int[] r = heart.get(j);
                    Map<String, Object> reading = new LinkedHashMap<>();
                    Calendar time = (Calendar) date.clone();
                    time.set(Calendar.HOUR_OF_DAY, r[0] / 60);
                    time.set(Calendar.MINUTE, r[0] % 60);
                    time.set(Calendar.SECOND, 0);
                    reading.put("recordTime", format("yyyy-MM-dd HH:mm:ss", time));
                    reading.put("nums", r[1]);
                    reading.put("resultType", heartType(r[1]));
                    reading.put("result", heartType(r[1]) == 3 ? "正常" : heartType(r[1]) < 3 ? "偏低" : "偏高");
                    readings.add(reading);
                }
                Map<String, Object> dayRecord = new LinkedHashMap<>();
                dayRecord.put("recordDate", format("yyyyMMdd", date));
                dayRecord.put("list", readings);
                days.add(dayRecord);
            }
            return days;
        });

        // 药箱成员各项最近一次测量；userId 为档案 id，或 app 用户 id（取其绑定的档案）
        server.route("/medicalKit/data", req -> {
            String id = req.requireParam("userId");
            JsonObject member = kitMember(id);
            if (member == null) {
                Binding kit = null;
                try {
                    StubServer.User user = server.userById(Integer.parseInt(id.trim()));
                    kit = user == null ? null : bindingsOf(user).get(TYPE_MEDICAL_KIT);
                } catch (NumberFormatException ignored) {
                }
                if (kit == null) {
                    throw new ApiException(StubServer.NOT_FOUND, "未绑定小熊智慧药箱");
                }
                member = kitMember(kit.recordId);
                id = kit.recordId;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("measureData", measureData(id, member));
            return data;
        });

        server.route("/medicalKit/records", req -> {
            String memberId = req.requireParam("memberId");
            if (kitMember(memberId) == null) {
                throw new ApiException(StubServer.NOT_FOUND, "健康档案不存在");
            }
            int type = req.intParam("measureType");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : kitRecords(memberId)) {
                if (r.get("measureType").getAsInt() == type) {
                    r.addProperty("memberId", memberId);
                    r.addProperty("title", KIT_TITLES.get(type));
                    list.add(r);
                }
            }
            return list;
        });
    }

    // -------------------------------------------------------------------- family helpers

    private static final Map<Integer, String> KIT_TITLES = new HashMap<>();

    static {
        KIT_TITLES.put(0, "血氧");
        KIT_TITLES.put(1, "血压");
        KIT_TITLES.put(2, "血糖");
        KIT_TITLES.put(3, "胆固醇");
        KIT_TITLES.put(4, "尿酸");
        KIT_TITLES.put(6, "体温");
    }

    /** One day of a bracelet's synced data. heart: {minute of day, beats per minute}, oldest first. */
    static final class Day {
        int step;
        int run;
        int sleepTotal;
        int deep;
        int light;
        int wake;
        final List<int[]> heart = new ArrayList<>();
    }

    /** The bound bracelet of userId (0 or missing: the caller), or "005". */
    private String braceletOf(Request req) throws ApiException {
        StubServer.User user = req.user();
        int userId = req.intParam("userId", 0);
        StubServer.User member = userId == 0 ? user : server.userById(userId);
        Binding b = member == null ? null : bindingsOf(member).get(TYPE_BRACELET);
        if (b == null) {
            throw new ApiException(StubServer.NOT_FOUND, "未绑定手环");
        }
        return b.deviceMac;
    }

    /** The "date" parameter (yyyy-MM-dd or yyyyMMdd), today when empty. */
    private static Calendar dateParam(Request req) throws ApiException {
        String text = req.param("date");
        Calendar date = Calendar.getInstance();
        if (text == null || text.trim().isEmpty()) {
            return date;
        }
        String digits = text.trim().replace("-", "");
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            date.setTime(f.parse(digits));
            return date;
        } catch (java.text.ParseException e) {
            throw new ApiException(StubServer.BAD_PARAM, "日期格式错误");
        }
    }

    /** days 0: the 7 days up to date; otherwise days days from date. */
    private static List<Calendar> window(Request req) throws ApiException {
        int days = req.intParam("days", 0);
        Calendar date = dateParam(req);
        List<Calendar> list = new ArrayList<>();
        if (days <= 0) {
            date.add(Calendar.DAY_OF_MONTH, -6);
            days = 7;
        }
        for (int i = 0; i < Math.min(days, 31); i++) {
            list.add((Calendar) date.clone());
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    private static String format(String pattern, Calendar date) {
        return new java.text.SimpleDateFormat(pattern).format(date.getTime());
    }

    /** Generated per bracelet and day (the same every time); nothing for days to come, today up to now. */
    private Day day(String mac, Calendar date) {
        Day day = new Day();
        String key = format("yyyyMMdd", date);
        String today = format("yyyyMMdd", Calendar.getInstance());
        int cmp = key.compareTo(today);
        if (cmp > 0) {
            return day;
        }
        // No bracelet data is stored here: every value is drawn from a Random seeded with the
        // address and date, not taken from synced readings. For example, a past day's step total
        // is 4000 plus a draw below 8000, while today's total is scaled by the minutes elapsed, so
        // at 12:00 it is 720/1440 of that, or half.
        java.util.Random random = new java.util.Random((mac + key).hashCode());
        Calendar now = Calendar.getInstance();
        int minutesNow = cmp < 0 ? 24 * 60 : now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int fullStep = 4000 + random.nextInt(8000);
        day.step = fullStep * minutesNow / (24 * 60);
        day.run = day.step * random.nextInt(31) / 100;
        // 睡眠记在醒来的那天
        day.sleepTotal = 330 + random.nextInt(211);
        day.deep = day.sleepTotal * (20 + random.nextInt(16)) / 100;
        day.wake = day.sleepTotal * (3 + random.nextInt(6)) / 100;
        day.light = day.sleepTotal - day.deep - day.wake;
        JsonObject setting = braceletSettings.get(mac);
        boolean auto = setting == null || !setting.has("autoCheckHeart") || setting.get("autoCheckHeart").getAsInt() == 1;
        int interval = setting != null && setting.has("checkFrequency") ? Math.max(5, setting.get("checkFrequency").getAsInt()) : 30;
        if (!auto) {
            interval = 8 * 60;
        }
        for (int minute = interval; minute <= minutesNow; minute += interval) {
            int bpm = 62 + random.nextInt(26);
            int roll = random.nextInt(20);
            if (roll == 0) {
                bpm = 101 + random.nextInt(15);
            } else if (roll == 1) {
                bpm = 50 + random.nextInt(9);
            }
            day.heart.add(new int[]{minute, bpm});
        }
        return day;
    }

    private static int heartType(int bpm) {
        return bpm < 60 ? 2 : bpm > 100 ? 4 : 3;
    }

    private Map<String, Object> stepRecord(String mac, Calendar date) {
        Day day = day(mac, date);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("recordDate", format("yyyyMMdd", date));
        r.put("step", day.step);
        r.put("run", day.run);
        r.put("stepKm", String.format(java.util.Locale.US, "%.2f", day.step * 0.0007));
        r.put("stepOutCalory", String.format(java.util.Locale.US, "%.1f", day.step * 0.04));
        r.put("runDistance", String.format(java.util.Locale.US, "%.2f", day.run * 0.0009));
        r.put("runOutCalory", String.format(java.util.Locale.US, "%.1f", day.run * 0.06));
        return r;
    }

    private Map<String, Object> sleepRecord(String mac, Calendar date) {
        Day day = day(mac, date);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("recordDate", format("yyyyMMdd", date));
        r.put("totalMinutes", day.sleepTotal);
        r.put("deeps", day.deep);
        r.put("light", day.light);
        r.put("wakeup", day.wake);
        return r;
    }

    /** 心率建议：showType 3 正常，2 偏低，4 偏高 */
    private JsonObject heartSuggest(int bpm) {
        int type = heartType(bpm);
        JsonObject s = devices().getAsJsonObject("suggestions").getAsJsonObject(type == 3 ? "heartNormal" : type < 3 ? "heartLow" : "heartHigh");
        s.addProperty("showType", type);
        return s;
    }

    /** 睡眠建议：满 7 小时为正常（3），不足为 2 */
    private JsonObject sleepSuggest(int minutes) {
        int type = minutes >= 7 * 60 ? 3 : 2;
        JsonObject s = devices().getAsJsonObject("suggestions").getAsJsonObject(type == 3 ? "sleepNormal" : "sleepShort");
        s.addProperty("showType", type);
        return s;
    }

    /** A kit member (health record) by id, or null. */
    private JsonObject kitMember(String id) {
        for (JsonElement kit : devices().getAsJsonArray("medicalKits")) {
            for (JsonElement u : kit.getAsJsonObject().getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                    return u.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The member's measurements, newest first. */
    private List<JsonObject> kitRecords(String memberId) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject all = devices().getAsJsonObject("kitRecords");
        if (all.has(memberId)) {
            for (JsonElement e : all.getAsJsonArray(memberId)) {
                list.add(e.getAsJsonObject());
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("measureTime").getAsString().compareTo(a.get("measureTime").getAsString());
            }
        });
        return list;
    }

    /** MeasureDataBean: the latest measurement of each kind (an empty one when never measured). */
    private JsonObject measureData(String memberId, JsonObject member) {
        JsonObject data = new JsonObject();
        data.addProperty("memberId", memberId);
        String nick = member.get("nickName").getAsString();
        data.addProperty("name", nick.isEmpty() ? member.get("name").getAsString() : nick);
        String[][] kinds = {{"1", "bloodPress"}, {"2", "bloodSugar"}, {"0", "bloodOxygen"}, {"6", "temperature"},
                {"4", "uricAcid"}, {"3", "cholesterol"}};
        List<JsonObject> records = kitRecords(memberId);
        for (String[] kind : kinds) {
            int type = Integer.parseInt(kind[0]);
            JsonObject bean = new JsonObject();
            for (JsonObject r : records) {
                if (r.get("measureType").getAsInt() != type) {
                    continue;
                }
                bean.addProperty("measureTime", r.get("measureTime").getAsString());
                bean.addProperty("measureResult", r.get("measureResult").getAsInt());
                String num1 = r.get("measureNum1").getAsString();
                String num2 = r.has("measureNum2") ? r.get("measureNum2").getAsString() : "0";
                switch (type) {
                    case 1:
                        bean.addProperty("diastolicPress", Integer.parseInt(num1));
                        bean.addProperty("systolicPress", Integer.parseInt(num2));
                        break;
                    case 0:
                        bean.addProperty("bloodOxygen", Integer.parseInt(num1));
                        bean.addProperty("pulseRate", Integer.parseInt(num2));
                        break;
                    case 2:
                        bean.addProperty("bloodSugar", Double.parseDouble(num1));
                        break;
                    case 6:
                        bean.addProperty("bodyTemperature", Double.parseDouble(num1));
                        break;
                    case 4:
                        bean.addProperty("uricAcid", Double.parseDouble(num1));
                        break;
                    default:
                        bean.addProperty("cholesterol", Double.parseDouble(num1));
                        break;
                }
                break;
            }
            data.add(kind[1], bean);
        }
        return data;
    }

    // -------------------------------------------------------------------- helpers

    private JsonObject devices() {
        return server.seedObject("devices");
    }

    private Map<String, Object> imId(String key) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("imId", devices().get(key).getAsString());
        return data;
    }

    private static String key(int type, String mac) {
        return type + ":" + mac.toUpperCase();
    }

    Map<Integer, Binding> bindingsOf(StubServer.User user) {
        Map<Integer, Binding> map = bindings.get(user.id);
        if (map == null) {
            map = new LinkedHashMap<>();
            bindings.put(user.id, map);
        }
        return map;
    }

    private List<BloodRecord> recordsOf(int userId) {
        List<BloodRecord> list = bloodRecords.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            bloodRecords.put(userId, list);
        }
        return list;
    }

    /** Binds the device to the user: refused when another account holds it; replaces the user's device of that type. */
    private void bind(StubServer.User user, Binding binding) throws ApiException {
        Integer owner = owners.get(key(binding.deviceType, binding.deviceMac));
        if (owner != null && owner != user.id) {
            throw new ApiException(StubServer.BAD_PARAM, "该设备已被其他账号绑定");
        }
        Binding old = bindingsOf(user).get(binding.deviceType);
        if (old != null) {
            owners.remove(key(old.deviceType, old.deviceMac));
        }
        bindingsOf(user).put(binding.deviceType, binding);
        owners.put(key(binding.deviceType, binding.deviceMac), user.id);
    }

    private void unbind(StubServer.User user, int type) {
        Binding old = bindingsOf(user).remove(type);
        if (old != null) {
            owners.remove(key(old.deviceType, old.deviceMac));
        }
    }

    /** The user's bracelet with this address (upper case), or "005". */
    private String ownBracelet(StubServer.User user, String mac) throws ApiException {
        Binding b = bindingsOf(user).get(TYPE_BRACELET);
        if (mac == null || b == null || !b.deviceMac.equalsIgnoreCase(mac.trim())) {
            throw new ApiException(StubServer.NOT_FOUND, "手环未绑定");
        }
        return b.deviceMac;
    }

    private static Alarm findAlarm(List<Alarm> list, int id) throws ApiException {
        for (Alarm a : list) {
            if (a.id == id) {
                return a;
            }
        }
        throw new ApiException(StubServer.NOT_FOUND, "闹钟不存在");
    }

    private static void fillAlarm(Alarm alarm, Request req) throws ApiException {
        String name = req.param("name");
        String weekday = req.param("weekday");
        String time = req.requireParam("time").trim();
        int open = req.intParam("open", 1);
        if (!TIME.matcher(time).matches()) {
            throw new ApiException(StubServer.BAD_PARAM, "时间格式错误");
        }
        weekday = weekday == null ? "" : weekday.replace(" ", "");
        if (!WEEKDAYS.matcher(weekday).matches()) {
            throw new ApiException(StubServer.BAD_PARAM, "重复日期格式错误");
        }
        alarm.name = name == null || name.trim().isEmpty() ? "闹钟" : name.trim();
        alarm.weekday = weekday;
        alarm.time = time;
        alarm.open = open == 1 ? 1 : 0;
    }

    private JsonObject kitBy(String field, String value) throws ApiException {
        JsonArray kits = devices().getAsJsonArray("medicalKits");
        for (JsonElement e : kits) {
            JsonObject kit = e.getAsJsonObject();
            if (value.equals(kit.get(field).getAsString())) {
                return kit;
            }
        }
        throw new ApiException(StubServer.NOT_FOUND, "phone".equals(field) ? "该手机号还未激活小熊智慧药箱" : "药箱不存在");
    }

    /** 首次绑定某类设备完成“绑定智能设备”任务，得壹豆；之后不再提示 */
    private Map<String, Object> reward(StubServer.User user, int type) {
        Map<String, Object> tip = new LinkedHashMap<>();
        if (rewarded.add(user.id + ":" + type)) {
            JsonObject task = devices().getAsJsonObject("bindTask");
            int value = task.get("tipTaskVal").getAsInt();
            user.integral += value;
            NoticeRoutes.pointsCredited(server, user.id, task.get("tipTaskName").getAsString(), value);
            tip.put("tipTaskName", task.get("tipTaskName").getAsString());
            tip.put("tipTaskVal", value);
        }
        return tip;
    }
}

/*
 * Stand-in for the app's backend server (part of StubServer): the user's own data — profile
 * (read, change, health-file wizard), the Mine page's menu data and the service status.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class UserRoutes {

    private UserRoutes() {
    }

    static void register(StubServer server) {
        server.route("/user/info", req -> userInfo(req.user()));

        // 修改个人信息：空串、0 或未传表示不修改
        server.route("/user/modify", req -> {
            StubServer.User user = req.user();
            Profile p = new Profile();
            p.nickName = req.param("nickName");
            p.name = req.param("userName");
            p.gender = req.intParam("gender", 0);
            p.birthDate = req.param("birthDate");
            p.height = req.intParam("height", 0);
            p.weight = req.intParam("weight", 0);
            p.city = req.param("city");
            p.portrait = req.file("portrait");
            apply(server, user, p);
            return userInfo(user);
        });

        // 建立健康档案：逐项提交，各项都有后档案建成
        server.route("/user/update", req -> {
            StubServer.User user = req.user();
            Profile p = new Profile();
            p.name = req.param("name");
            p.gender = req.intParam("sex", 0);
            p.birthDate = req.param("birthday");
            p.height = req.intParam("height", 0);
            p.weight = req.intParam("weight", 0);
            p.portrait = req.file("headFile");
            p.portraitUrl = notEmpty(req.param("headUrl")) ? req.param("headUrl") : req.param("head");
            apply(server, user, p);
            return userInfo(user);
        });

        // “我的”页面：用户信息、宫格菜单、列表菜单、客服账号
        server.route("/user/mineInfo", req -> {
            StubServer.User user = req.optionalUser();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("isLogin", user != null);
            if (user != null) {
                info.put("userId", user.id);
                info.put("nickName", user.nickName);
                info.put("portraitUrl", user.portraitUrl);
                info.put("mobile", user.phone);
                info.put("integral", user.integral);
                info.put("healthFile", user.healthFile);
            }
            info.put("sessionId", server.seedObject("mine").get("serviceImId").getAsString());
            JsonArray grid = server.seedObject("mine").getAsJsonArray("menuGridInfos");
            for (JsonElement e : grid) {
                JsonObject item = e.getAsJsonObject();
                // 未登录时不显示红点
                if (user == null) {
                    item.addProperty("showRedDot", false);
                }
            }
            info.put("menuGridInfos", grid);
            info.put("menuListInfos", server.seedObject("mine").getAsJsonArray("menuListInfos"));
            return info;
        });

        // 尊享服务：buyStatus 1 已购买；expired 服务已到期或未开通
        server.route("/user/enjoyService", req -> {
            StubServer.User user = req.user();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("buyStatus", user.serviceBuyStatus);
            info.put("expired", user.serviceExpireTime < System.currentTimeMillis());
            info.put("expireTime", user.serviceExpireTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.serviceExpireTime)));
            return info;
        });
    }

    private static class Profile {
        String nickName;
        String name;
        int gender;
        String birthDate;
        int height;
        int weight;
        String city;
        String portraitUrl;
        Request.UploadedFile portrait;
    }

    /** Checks every given field first, then applies them all (nothing changes when one is bad). */
    private static void apply(StubServer server, StubServer.User user, Profile p) throws ApiException {
        if (notEmpty(p.nickName) && p.nickName.trim().length() > 20) {
            throw new ApiException(StubServer.BAD_PARAM, "昵称不能超过20个字");
        }
        if (notEmpty(p.name) && p.name.trim().length() > 20) {
            throw new ApiException(StubServer.BAD_PARAM, "姓名不能超过20个字");
        }
        if (p.gender != 0 && p.gender != 1 && p.gender != 2) {
            throw new ApiException(StubServer.BAD_PARAM, "性别参数错误");
        }
        if (notEmpty(p.birthDate)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            try {
                if (format.parse(p.birthDate.trim()).after(new Date())) {
                    throw new ApiException(StubServer.BAD_PARAM, "出生日期不能晚于今天");
                }
            } catch (ParseException e) {
                throw new ApiException(StubServer.BAD_PARAM, "出生日期格式错误");
            }
        }
        if (p.height != 0 && (p.height < 50 || p.height > 220)) {
            throw new ApiException(StubServer.BAD_PARAM, "身高应在50~220cm之间");
        }
        if (p.weight != 0 && (p.weight < 20 || p.weight > 200)) {
            throw new ApiException(StubServer.BAD_PARAM, "体重应在20~200kg之间");
        }
        if (p.portrait != null && p.portrait.bytes.length == 0) {
            throw new ApiException(StubServer.BAD_PARAM, "头像文件为空");
        }

        if (notEmpty(p.nickName)) {
            user.nickName = p.nickName.trim();
        }
        if (notEmpty(p.name)) {
            user.name = p.name.trim();
        }
        if (p.gender != 0) {
            user.gender = p.gender;
        }
        if (notEmpty(p.birthDate)) {
            user.birthDate = p.birthDate.trim();
        }
        if (p.height != 0) {
            user.height = p.height;
        }
        if (p.weight != 0) {
            user.weight = p.weight;
        }
        if (notEmpty(p.city)) {
            user.city = p.city.trim();
        }
        if (p.portrait != null) {
            user.portraitUrl = server.storeFile(p.portrait.bytes, p.portrait.contentType);
        } else if (notEmpty(p.portraitUrl)) {
            user.portraitUrl = p.portraitUrl.trim();
        }
        user.healthFile = notEmpty(user.name) && user.gender != 0 && notEmpty(user.birthDate)
                && user.height != 0 && user.weight != 0;
    }

    static Map<String, Object> userInfo(StubServer.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", user.id);
        info.put("mobile", user.phone);
        info.put("nickName", user.nickName);
        info.put("name", user.name);
        info.put("gender", user.gender);
        info.put("birthDate", user.birthDate);
        info.put("height", user.height);
        info.put("weight", user.weight);
        info.put("city", user.city);
        info.put("portraitUrl", user.portraitUrl);
        info.put("healthFile", user.healthFile);
        return info;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}

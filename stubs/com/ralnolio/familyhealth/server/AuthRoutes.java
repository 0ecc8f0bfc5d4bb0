/*
 * Stand-in for the app's backend server (part of StubServer): sign-in and start-up endpoints.
 * The SMS sign-in service is a stand-in too: the code is made and logged (System.out), nothing is
 * sent; tests read it with StubServer.lastCode(phone).
 */
package com.ralnolio.familyhealth.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class AuthRoutes {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private AuthRoutes() {
    }

    static void register(StubServer server) {
        // 发送验证码：type 1 登录，3 绑定药箱
        server.route("/user/sendCode", req -> {
            String phone = checkPhone(req.requireParam("phone"));
            int type = req.intParam("type", 1);
            server.issueSmsCode(phone, type);
            return null;
        });

        // 验证码登录：首次登录时建立账号
        server.route("/user/login", req -> {
            String phone = checkPhone(req.requireParam("phone"));
            String code = req.requireParam("code");
            server.consumeSmsCode(phone, code, 1);
            StubServer.User user = server.findOrCreateUser(phone);
            return loginInfo(user, server.newToken(user));
        });

        // 刷新 token：旧 token 作废，返回新 token
        server.route("/user/refreshToken", req -> {
            StubServer.User user = req.user();
            server.endSession(req.token());
            return loginInfo(user, server.newToken(user));
        });

        // 启动页广告
        server.route("/app/ad", req -> server.seedObject("ad"));

        // 推送 clientId 及设备信息
        server.route("/user/uploadClientId", req -> {
            StubServer.User user = req.user();
            user.device.put("clientId", req.requireParam("clientId"));
            for (String key : new String[]{"versionName", "mac", "appChannel", "deviceId"}) {
                String value = req.param(key);
                user.device.put(key, value == null ? "" : value);
            }
            return null;
        });
    }

    private static String checkPhone(String phone) throws ApiException {
        String trimmed = phone.trim();
        if (!PHONE.matcher(trimmed).matches()) {
            throw new ApiException(StubServer.BAD_PARAM, "请输入正确的手机号");
        }
        return trimmed;
    }

    private static Map<String, Object> loginInfo(StubServer.User user, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", token);
        info.put("userId", user.id);
        info.put("imId", user.imId);
        info.put("imToken", user.imToken);
        info.put("mobile", user.phone);
        info.put("healthFile", user.healthFile);
        return info;
    }
}

/*
 * Stand-in for the app's own backend server, which can't be had. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 with in-memory state; every answer is {code, msg, data}
 * as the app's JsonResponse reads it ("000" success). This class is the core: start/stop, the
 * route registry, JSON answers, users, sessions and SMS codes, uploaded files and the catalogue
 * seed (seed.json, read from the class path). The endpoints live in the *Routes classes.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    /** Port used when none is given (the app's default base address points here). */
    public static final int DEFAULT_PORT = 18080;

    // 返回码，与 app 的 net.enums.StateCode 一致
    public static final String OK = "000";
    public static final String NOT_LOGIN = "001";
    public static final String BAD_PARAM = "002";
    public static final String TOKEN_EXPIRED = "003";
    public static final String BAD_CODE = "004";
    public static final String NOT_FOUND = "005";
    public static final String HINT = "010";
    public static final String GOODS_CHANGED = "020";
    public static final String SERVER_ERROR = "500";

    static final Gson GSON = new Gson();

    /** One endpoint. Return the data of a success answer (any Gson-serialisable value, or null). */
    public interface Handler {
        Object handle(Request req) throws ApiException;
    }

    /** An account, created at the first login of a phone number. Handlers may read and change it. */
    public static class User {
        public final int id;
        public final String phone;
        public final String imId;
        public final String imToken;
        public long createdTime;
        public String nickName;
        public String name;
        public int gender;
        public String birthDate;
        public int height;
        public int weight;
        public String city;
        public String portraitUrl;
        /** 健康档案是否已建（姓名、性别、生日、身高体重都已填写） */
        public boolean healthFile;
        /** 壹豆 */
        public int integral;
        /** 服务：1 已购买；serviceExpireTime 为到期时间（毫秒），0 为未开通 */
        public int serviceBuyStatus;
        public long serviceExpireTime;
        /** 推送 clientId 及设备信息（uploadClientId） */
        public final Map<String, String> device = new LinkedHashMap<>();

        User(int id, String phone, String imId, String imToken, long createdTime) {
            this.id = id;
            this.phone = phone;
            this.imId = imId;
            this.imToken = imToken;
            this.createdTime = createdTime;
        }
    }

    private static class Session {
        final int userId;
        final long expiresAt;

        Session(int userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static class SmsCode {
        final String code;
        final int type;
        final long expiresAt;

        SmsCode(String code, int type, long expiresAt) {
            this.code = code;
            this.type = type;
            this.expiresAt = expiresAt;
        }
    }

    private static final long SMS_CODE_TTL = 5 * 60 * 1000L;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<Integer, User> usersById = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final JsonObject seed;
    private long tokenTtlMillis = 30L * 24 * 60 * 60 * 1000;
    private int nextUserId = 10001;
    private int nextFileId = 1;
    private HttpServer httpServer;
    private ExecutorService executor;

    public StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not found on the class path next to StubServer");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- lifecycle

    /** Registers every area's routes and listens on 127.0.0.1:port (0 picks a free port). */
    public synchronized StubServer start(int port) throws IOException {
        if (httpServer != null) {
            throw new IllegalStateException("already started");
        }
        AuthRoutes.register(this);
        UserRoutes.register(this);
        DeviceRoutes.register(this);
        ShopOrderRoutes.register(this);
        ShopRoutes.register(this);
        FamilyRoutes.register(this);
        NoticeRoutes.register(this);
        MessageRoutes.register(this);
        RecommendRoutes.register(this);
        HomeRoutes.register(this);
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(executor);
        httpServer.start();
        System.out.println("[StubServer] listening on " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18080 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Adds an endpoint for an exact path (any method), e.g. route("/user/login", req -> ...). */
    public synchronized void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    /** The handler of a path, for an endpoint that answers with other endpoints' data. */
    synchronized Handler handler(String path) {
        return routes.get(path);
    }

    // ---------------------------------------------------------------- users, sessions, codes

    /** Makes and logs a 6-digit code for the phone (sends nothing) and returns it. */
    public synchronized String issueSmsCode(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, type, System.currentTimeMillis() + SMS_CODE_TTL));
        System.out.println("[StubServer] SMS code for " + phone + " (type " + type + "): " + code);
        return code;
    }

    /** The last code made for the phone and not yet used, or null (for tests). */
    public synchronized String lastCode(String phone) {
        SmsCode c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    /** Checks and uses up the phone's code: "004" when it is wrong, of another type or expired. */
    public synchronized void consumeSmsCode(String phone, String code, int type) throws ApiException {
        SmsCode c = smsCodes.get(phone);
        if (c == null || c.type != type || !c.code.equals(code)) {
            throw new ApiException(BAD_CODE, "验证码错误");
        }
        if (c.expiresAt < System.currentTimeMillis()) {
            smsCodes.remove(phone);
            throw new ApiException(BAD_CODE, "验证码已过期，请重新获取");
        }
        smsCodes.remove(phone);
    }

    /** The user of this phone, made on first use (nickname "用户" + last 4 digits). */
    public synchronized User findOrCreateUser(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            int id = nextUserId++;
            user = new User(id, phone, "fh" + id, randomHex(16), System.currentTimeMillis());
            user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            usersByPhone.put(phone, user);
            usersById.put(id, user);
            // 每个用户都收到的公告（seed.json "announcements"：999 网页链接，1200 电话）
            for (JsonElement e : seedArray("announcements")) {
                JsonObject a = e.getAsJsonObject();
                NoticeRoutes.add(this, id, a.get("code").getAsInt(), a.get("title").getAsString(), a.get("content").getAsString(),
                        GSON.fromJson(a.get("attach"), Map.class), null);
            }
        }
        return user;
    }

    public synchronized User userById(int id) {
        return usersById.get(id);
    }

    public synchronized User userByImId(String imId) {
        for (User user : usersById.values()) {
            if (user.imId.equals(imId)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByPhone(String phone) {
        return usersByPhone.get(phone);
    }

    /** A new token for the user, valid for the token lifetime. */
    public synchronized String newToken(User user) {
        String token = randomHex(32);
        sessions.put(token, new Session(user.id, System.currentTimeMillis() + tokenTtlMillis));
        return token;
    }

    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    /** The token's user: "001" when it is missing or unknown, "003" when it has expired. */
    public synchronized User userForToken(String token) throws ApiException {
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new ApiException(NOT_LOGIN, "登录已失效，请重新登录");
        }
        if (session.expiresAt < System.currentTimeMillis()) {
            throw new ApiException(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        return usersById.get(session.userId);
    }

    /** Lifetime of new tokens (default 30 days); tests may shorten it to see expiry. */
    public synchronized void setTokenTtlMillis(long millis) {
        tokenTtlMillis = millis;
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file and returns its URL on this server (…/files/<id>). */
    public synchronized String storeFile(byte[] bytes, String contentType) {
        String id = String.valueOf(nextFileId++);
        files.put(id, bytes);
        fileTypes.put(id, contentType == null ? "application/octet-stream" : contentType);
        return baseUrl() + "/files/" + id;
    }

    // ---------------------------------------------------------------- seed

    /** A top-level array of seed.json ("{base}" in strings replaced by baseUrl()). */
    public JsonArray seedArray(String key) {
        return seedElement(key).getAsJsonArray();
    }

    /** A top-level object of seed.json ("{base}" in strings replaced by baseUrl()). */
    public JsonObject seedObject(String key) {
        return seedElement(key).getAsJsonObject();
    }

    /** A top-level seed.json member converted with Gson, e.g. seed("x", new TypeToken<List<Foo>>(){}.getType()). */
    public <T> T seed(String key, Type type) {
        return GSON.fromJson(seedElement(key), type);
    }

    private JsonElement seedElement(String key) {
        JsonElement element = seed.get(key);
        if (element == null) {
            throw new IllegalStateException("seed.json has no \"" + key + "\"");
        }
        return new JsonParser().parse(element.toString().replace("{base}", baseUrl()));
    }

    // ---------------------------------------------------------------- helpers for handlers

    /** One page of a list as {dataList, total, current, pages}; pages start at 1 (page < 1 means 1). */
    public static Map<String, Object> page(List<?> all, int page, int pageSize) {
        int size = pageSize <= 0 ? 10 : pageSize;
        int current = Math.max(page, 1);
        int from = Math.min((current - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("dataList", new ArrayList<>(all.subList(from, to)));
        result.put("total", all.size());
        result.put("current", current);
        result.put("pages", (all.size() + size - 1) / size);
        return result;
    }

    /** Current time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    // ---------------------------------------------------------------- dispatch

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring(7));
                return;
            }
            if (path.startsWith("/static/")) {
                serveImage(exchange, path.substring(8));
                return;
            }
            Handler handler;
            synchronized (this) {
                handler = routes.get(path);
            }
            if (handler == null) {
                writeJson(exchange, 404, answer("404", "接口不存在: " + path, null));
                return;
            }
            Map<String, Object> body;
            try {
                Request req = new Request(this, exchange.getRequestMethod(), path,
                        exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"),
                        exchange.getRequestHeaders().getFirst("token"), exchange.getRequestBody());
                Object data;
                // 所有处理在同一把锁内执行，处理器之间无需再同步
                synchronized (this) {
                    data = handler.handle(req);
                }
                body = answer(OK, "成功", data);
            } catch (ApiException e) {
                body = answer(e.getCode(), e.getMessage(), e.getData());
            } catch (RuntimeException e) {
                e.printStackTrace();
                body = answer(SERVER_ERROR, "服务器异常", null);
            }
            writeJson(exchange, 200, body);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    private static void writeJson(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String id) throws IOException {
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = files.get(id);
            type = fileTypes.get(id);
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Catalogue pictures: a plain PNG whose colour follows the name (seed URLs "{base}/static/<name>.png"). */
    private void serveImage(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        byte[] bytes = out.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** Runs the server alone: java ... com.ralnolio.familyhealth.server.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer().start(port);
    }
}

/*
 * Runs the app's HTTP calls on ThreadPool worker threads and hands each result back on the main
 * thread. get, post and upload each build a URL or body, call execute on a worker, then pass the
 * parsed JsonResponse to deliver. A failed call reaches deliver as null, and deliver picks
 * onReqSuccess or onReqFailed. combine fans several GETs out to the pool, waits on a latch for all
 * of them, and reports the whole list once. init must run before getInstance, and every request
 * reads the saved token from PreUtils at the moment it is sent.
 */
package com.ralnolio.familyhealth.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.combine.CombineReqCallback;
import com.ralnolio.familyhealth.net.combine.ResponseModel;
import com.ralnolio.familyhealth.net.enums.StateCode;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * 网络请求：HttpURLConnection 在 ThreadPool 的后台线程执行，结果通过主线程 Handler 回调。
 * GET 参数放在地址上，POST 以 JSON 提交，带文件的请求用 multipart/form-data。
 * 登录后的 token 放在请求头 "token" 中。
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * Connect limit and per-read limit in milliseconds: 15 000 for opening the connection, and 30
     * 000 on the next line for each blocking read of the reply.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Single shared instance, created or updated only inside the synchronized init and read
     * through the synchronized getInstance.
     */
    private static HttpRequest instance;

    /**
     * Always an application context, and not final because a later init call replaces it on the
     * existing instance.
     */
    private Context context;
    /**
     * One Gson instance serves every worker thread, both for POST bodies and for parsing replies.
     */
    private final Gson gson = new Gson();

    private HttpRequest(Context context) {
        this.context = context;
    }

    /**
     * 在 Application 中初始化
     */
    public static synchronized void init(Context context) {
        // A repeat call keeps the existing instance, so references already handed out stay valid;
        // it only swaps the context.
        if (instance == null) {
            instance = new HttpRequest(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
    }

    public static synchronized HttpRequest getInstance() {
        // Calling before init fails at once instead of returning null.
        if (instance == null) {
            throw new IllegalStateException("HttpRequest.init(Context) has not been called");
        }
        return instance;
    }

    /**
     * GET 请求，params 拼在地址上
     */
    public void get(final String url, final Map<String, ?> params, final ReqCallBack callBack) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Query building and the request both happen on the pool thread; the result, or
                // null on any failure, goes to deliver.
                deliver(execute("GET", appendQuery(url, params), null, null), callBack);
            }
        });
    }

    /**
     * POST 请求，params 以 JSON 对象提交（数组、列表原样转为 JSON）
     */
    public void post(final String url, final Map<String, ?> params, final ReqCallBack callBack) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The map is serialised here on the worker, not when post is called, so changes
                // the caller makes before the task runs can end up in the body.
                byte[] body = gson.toJson(params).getBytes(StandardCharsets.UTF_8);
                deliver(execute("POST", url, "application/json; charset=utf-8", body), callBack);
            }
        });
    }

    /**
     * 上传：params 为普通表单字段，files 中为 null 的文件不提交
     */
    public void upload(final String url, final Map<String, ?> params, final Map<String, File> files, final ReqCallBack callBack) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A random UUID with its dashes removed adds 32 hex characters, which makes it
                // unlikely that the boundary text occurs inside the file bytes.
                String boundary = "----FamilyHealth" + UUID.randomUUID().toString().replace("-", "");
                byte[] body;
                try {
                    // Builds the whole body in memory, file contents included, so execute can send
                    // it with a fixed length.
                    body = buildMultipart(boundary, params, files);
                } catch (IOException e) {
                    Log.w(TAG, "read upload file failed", e);
                    // A file that cannot be read is reported like a network failure: deliver turns
                    // null into the 900 code and message.
                    deliver(null, callBack);
                    return;
                }
                deliver(execute("POST", url, "multipart/form-data; boundary=" + boundary, body), callBack);
            }
        });
    }

    /**
     * 合并请求：同时 GET 多个接口，全部返回后回调一次。ResponseModel 的 requestUrl 为传入的 path
     */
    public void combine(final String baseUrl, final List<String> paths, final Map<String, ?> params, final CombineReqCallback callBack) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each slot is written by the task with the same index, so the list handed back
                // follows the order of paths whatever order the replies arrive in.
                final JsonResponse[] results = new JsonResponse[paths.size()];
                // Counts down once per path; an empty list gives a zero count, so await returns at
                // once and onReqSuccess gets an empty list.
                final CountDownLatch latch = new CountDownLatch(paths.size());
                for (int i = 0; i < paths.size(); i++) {
                    final int index = i;
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The path is appended to baseUrl with no separator, so base plus
                                // "/user" gives base/user only when the path carries its own
                                // slash; the same params go on every request.
                                results[index] = execute("GET", appendQuery(baseUrl + paths.get(index), params), null, null);
                            } finally {
                                // Counting down in finally means even an exception from
                                // appendQuery releases the waiting thread.
                                latch.countDown();
                            }
                        }
                    });
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // On interrupt the flag is restored and processing goes on; slots not yet
                    // filled stay null and are reported as network failures.
                    Thread.currentThread().interrupt();
                }
                final List<ResponseModel> models = new ArrayList<>();
                boolean networkFailed = false;
                for (int i = 0; i < paths.size(); i++) {
                    JsonResponse r = results[i];
                    // A null slot gets a synthetic 900 reply, so callers still find an entry for
                    // every path.
                    if (r == null) {
                        networkFailed = true;
                        models.add(new ResponseModel(paths.get(i), networkError(), StateCode.C900.getMsg()));
                    } else {
                        // The server's msg is passed through unchanged even when empty; unlike
                        // deliver, there is no fallback text here.
                        models.add(new ResponseModel(paths.get(i), r, r.getMsg()));
                    }
                }
                // Copied to a final local so the main-thread Runnable can read it.
                final boolean failed = networkFailed;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A single network failure sends the whole list to onReqFailed; entries
                        // that did get a reply are still inside and can be told apart with
                        // isSuccess.
                        if (failed) {
                            callBack.onReqFailed(models);
                        } else {
                            callBack.onReqSuccess(models);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在主线程回调：code 为成功时 onReqSuccess，否则（或 onReqSuccess 抛出异常时）onReqFailed（网络失败时 code 为 900）
     */
    private void deliver(final JsonResponse response, final ReqCallBack callBack) {
        // With no callback nothing is posted, although the request has already run.
        if (callBack == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    // Null means there was no usable reply (network error, or an empty or
                    // unparseable body), and it is reported with a fresh 900 response.
                    callBack.onReqFailed(networkError(), StateCode.C900.getMsg());
                } else if (response.isSuccess()) {
                    try {
                        // A RuntimeException thrown by onReqSuccess is caught and becomes
                        // onReqFailed with the C500 message; one thrown by onReqFailed is not
                        // caught.
                        callBack.onReqSuccess(response);
                    } catch (RuntimeException e) {
                        // 成功回调处理不了的数据（如空的第一页）按失败回调
                        callBack.onReqFailed(response, StateCode.C500.getMsg());
                    }
                } else {
                    String msg = response.getMsg();
                    // An error code with an empty msg gets the C500 message, so the caller always
                    // has text to show: code "010" with msg "" reaches onReqFailed with the C500
                    // text.
                    callBack.onReqFailed(response, TextUtils.isEmpty(msg) ? StateCode.C500.getMsg() : msg);
                }
            }
        });
    }

    /**
     * 每次取当前主线程 Looper 投递
     */
    private static void runOnMain(Runnable runnable) {
        // Even when called from the main thread, posting queues the callback to run after the
        // current task, never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private JsonResponse networkError() {
        // Builds a new object each time with code 900 and no data, so its getData returns null.
        return new JsonResponse(StateCode.C900.getStatus(), StateCode.C900.getMsg());
    }

    /**
     * 执行请求并把返回体解析为 JsonResponse；网络失败或返回体无法解析时返回 null
     */
    private JsonResponse execute(String method, String url, String contentType, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            // The token is read on each request, so logging in or out affects the next call
            // without re-initialising; an empty value leaves the header off.
            String token = PreUtils.getInstance().getString("token");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Sends a Content-Length equal to body.length and streams the body without the
                // connection keeping its own copy.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            // Reading the status is what sends the request and waits for the reply headers.
            int status = conn.getResponseCode();
            // Status 400 and above read the error stream, so a JSON error body (for example a 500
            // carrying code and msg) is still parsed; getErrorStream may be null, which becomes
            // empty text.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            Log.d(TAG, method + " " + url + " -> " + status + " " + text);
            JsonResponse response = TextUtils.isEmpty(text) ? null : gson.fromJson(text, JsonResponse.class);
            // Empty text, or JSON without a code field, counts as no reply; a body that is not
            // JSON makes fromJson throw, and the catch below turns that into null too.
            if (response == null || response.getCode() == null) {
                return null;
            }
            return response;
        } catch (Exception e) {
            // Every failure, timeouts and parse errors included, ends as null rather than as an
            // exception on the pool thread.
            Log.w(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnect runs on both the success and the failure paths.
                conn.disconnect();
            }
        }
    }

    /**
     * Returns url untouched for null or empty params. Otherwise it adds '?', or '&' when url
     * already has one, then key=value pairs in map iteration order, URL-encoded as UTF-8, skipping
     * null values. For example, "/list" with page=1, name="a b" and x=null gives
     * "/list?page=1&name=a+b".
     */
    private static String appendQuery(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (!first) {
                sb.append('&');
            }
            first = false;
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (IOException e) {
                // UTF-8 is always supported in Java, so this only wraps the checked exception.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Writes one text part per non-null param, then one file part per non-null file with its file
     * name and guessed type. Each part opens with --boundary and ends with CRLF, and the body ends
     * with --boundary--.
     */
    private static byte[] buildMultipart(String boundary, Map<String, ?> params, Map<String, File> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                if (file == null) {
                    continue;
                }
                out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(("Content-Type: " + guessType(file.getName()) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at end of file, which ends the copy.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /**
     * Matches the suffix case-insensitively, so "A.JPEG" maps to image/jpeg; any other name falls
     * back to application/octet-stream.
     */
    private static String guessType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /**
     * Drains the stream, always closes it, and decodes the bytes as UTF-8 whatever charset the
     * server declares.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

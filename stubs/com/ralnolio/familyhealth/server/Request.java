/*
 * Stand-in for the app's backend server (part of StubServer): one parsed request as a handler sees
 * it. Parameters come from the query string, a JSON object body, a urlencoded form or multipart
 * fields; uploaded files from multipart parts. The token comes from the "token" header or parameter.
 */
package com.ralnolio.familyhealth.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    /** An uploaded multipart file. */
    public static class UploadedFile {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        UploadedFile(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final StubServer server;
    private final String method;
    private final String path;
    private final String headerToken;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, JsonElement> json = new LinkedHashMap<>();
    private final Map<String, UploadedFile> files = new LinkedHashMap<>();

    Request(StubServer server, String method, String path, String rawQuery, String contentType,
            String headerToken, InputStream body) throws IOException {
        this.server = server;
        this.method = method;
        this.path = path;
        this.headerToken = headerToken;
        parseUrlEncoded(rawQuery);
        byte[] bytes = readAll(body);
        if (bytes.length == 0 || contentType == null) {
            return;
        }
        String type = contentType.toLowerCase();
        if (type.startsWith("application/json")) {
            JsonElement root = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
            if (root.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                    json.put(e.getKey(), e.getValue());
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(bytes, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            int i = contentType.indexOf("boundary=");
            if (i >= 0) {
                String boundary = contentType.substring(i + 9).replace("\"", "").trim();
                parseMultipart(bytes, boundary);
            }
        }
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** The raw parameter, or null when it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or a "002" error when it is missing or empty. */
    public String requireParam(String name) throws ApiException {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiException(StubServer.BAD_PARAM, "缺少参数 " + name);
        }
        return value;
    }

    /** An int parameter; a missing or empty one gives def, a malformed one a "002" error. */
    public int intParam(String name, int def) throws ApiException {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(StubServer.BAD_PARAM, "参数格式错误 " + name);
        }
    }

    /** A required int parameter ("002" when missing or malformed). */
    public int intParam(String name) throws ApiException {
        requireParam(name);
        return intParam(name, 0);
    }

    /** A JSON body member (arrays and objects included), or null. */
    public JsonElement json(String name) {
        return json.get(name);
    }

    /** A JSON body member converted with Gson (e.g. a List type), or null when absent. */
    public <T> T json(String name, Type type) throws ApiException {
        JsonElement element = json.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return StubServer.GSON.fromJson(element, type);
        } catch (RuntimeException e) {
            throw new ApiException(StubServer.BAD_PARAM, "参数格式错误 " + name);
        }
    }

    /** An uploaded file, or null. */
    public UploadedFile file(String name) {
        return files.get(name);
    }

    /** The token sent with the request (header "token", else parameter "token"), or null. */
    public String token() {
        if (headerToken != null && !headerToken.isEmpty()) {
            return headerToken;
        }
        String p = params.get("token");
        return p == null || p.isEmpty() ? null : p;
    }

    /** The logged-in user; "001" without a valid token, "003" when the token has expired. */
    public StubServer.User user() throws ApiException {
        return server.userForToken(token());
    }

    /** The logged-in user, or null when no token was sent (a bad or expired token still fails). */
    public StubServer.User optionalUser() throws ApiException {
        return token() == null ? null : user();
    }

    public StubServer server() {
        return server;
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    String type = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    files.put(name, new UploadedFile(fileName, type, content));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int start = i + marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Holds the code, msg and data of a reply, with data kept as an unparsed Gson tree so each caller
 * picks the target type later. isSuccess compares code with the C000 status string, so a null code
 * gives false. All three getData forms return null when data is absent or JSON null; otherwise
 * they return text or run the shared Gson over the tree.
 */
package com.ralnolio.familyhealth.net.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.net.enums.StateCode;

/**
 * 接口统一返回体 {code, msg, data}。data 保留原始 JSON，使用时再按需要的类型解析。
 * 也用于解析 H5 通过 JS 桥传来的同样格式的 JSON。
 */
public class JsonResponse {
    private static final Gson GSON = new Gson();

    private String code;
    private String msg;
    private JsonElement data;

    public JsonResponse() {
    }

    public JsonResponse(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return StateCode.C000.getStatus().equals(code);
    }

    /**
     * data 为字符串时返回其内容，为对象或数组时返回 JSON 文本，没有 data 时返回 null
     */
    public String getData() {
        if (data == null || data instanceof JsonNull) {
            return null;
        }
        // A primitive is returned without JSON quoting: the string "abc" gives abc, and the number
        // 5 gives "5".
        if (data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return data.toString();
    }

    public <T> T getData(Class<T> clazz) {
        if (data == null || data instanceof JsonNull) {
            return null;
        }
        return GSON.fromJson(data, clazz);
    }

    public <T> T getData(TypeToken<T> typeToken) {
        if (data == null || data instanceof JsonNull) {
            return null;
        }
        return GSON.fromJson(data, typeToken.getType());
    }
}

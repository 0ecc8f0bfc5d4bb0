/*
 * Stand-in for the app's backend server (part of StubServer): a handler throws this to answer with
 * an error code. The answer is {code, msg, data}; data is optional (e.g. an ExceptionHint for "010").
 */
package com.ralnolio.familyhealth.server;

public class ApiException extends Exception {
    private final String code;
    private final Object data;

    public ApiException(String code, String msg) {
        this(code, msg, null);
    }

    public ApiException(String code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}

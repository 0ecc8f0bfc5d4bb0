/*
 * Immutable pair of a stack trace and extra info, joined into one text by toString.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 上报到友盟的崩溃信息：堆栈和附加信息
 */
public class ErrorInfoBean {
    private final String trace;
    private final String extraInfo;

    public ErrorInfoBean(String trace, String extraInfo) {
        this.trace = trace;
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        // Extra info comes first on its own line, then the trace; a null part prints as "null".
        return "extraInfo: " + extraInfo + "\n" + trace;
    }
}

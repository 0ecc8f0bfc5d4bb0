/*
 * Read-only title and body text for a business-error prompt, returned as stored.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 业务异常（返回码 010）的提示：标题与内容
 */
public class ExceptionHint {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

/*
 * One category row in the system messages list, read-only.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 系统消息的一个分类：名称、图标、最新一条的内容和时间、未读数
 */
public class SystemNotiticationInfo {
    private String name;
    private String icon;
    private String content;
    private String createTime;
    /**
     * An int, so it stays 0 when never assigned.
     */
    private int count;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getCount() {
        return count;
    }
}

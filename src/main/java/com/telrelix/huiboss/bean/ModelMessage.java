/*
 * Gson model of one message with its read state; all fields are Strings.
 */
package com.telrelix.huiboss.bean;

public class ModelMessage {
    private String id;
    private String title;
    private String source;
    private String addtime;
    /**
     * is_read holds text, so any check must compare strings, not booleans; a missing key leaves it
     * null.
     */
    private String is_read;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getIs_read() {
        return is_read;
    }

    public String getContent() {
        return content;
    }
}

/*
 * Pairs a content string with an int content id using plain accessors; content_id is 0 until set.
 */
package com.privetor.data;

public class TipInfo {
    private String content;
    private int content_id;

    public String getContent() {
        return content;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }
}

/*
 * Pairs a tip's text with an int id; the id reads 0 until setContent_id is called, and content
 * reads null.
 */
package com.caltevio.data;

public class TipInfo {

    private String content;
    private int content_id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContent_id() {
        return content_id;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }
}

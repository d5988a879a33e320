/*
 * Mutable chat session record that fulfils IMSession by mapping each interface getter onto one of
 * its own fields: peer is id, group name is name, head URL is extra, last text is content, time is
 * date and unread count is count.
 */
package com.ralrevel.toc.module.im;

import java.util.Date;

public class ChatInfo implements IMSession {
    /**
     * The constructor does not set this field, so getHeadUrl returns null until setExtra is
     * called.
     */
    private String extra;
    private String id;
    private String name;
    private String content;
    private Date date;
    private long count;

    public ChatInfo(String id, String name, String content, Date date, long count) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.date = date;
        this.count = count;
    }

    public String getContent() {
        return this.content;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public Date getDate() {
        return this.date;
    }

    public long getCount() {
        return count;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public String getPeer() {
        return id;
    }

    @Override
    public String getGroupName() {
        return name;
    }

    @Override
    public String getHeadUrl() {
        return extra;
    }

    @Override
    public String getLastText() {
        return content;
    }

    @Override
    public long getTime() {
        // Throws NullPointerException when date is null, for example if null was passed to the
        // constructor or to setDate.
        return date.getTime();
    }

    @Override
    public long getUnreadCount() {
        return count;
    }
}

/*
 * Holds one message record: an id, unread, read and deleted counts, its content and its creation
 * time. All values are Strings stored without parsing or checks.
 */
package com.caltevio.data;

public class BaseMessageInfo {
    /**
     * The three counts below are text, so a caller must parse them before doing any arithmetic.
     */
    private String record_id;
    private String unread_num;// 未读
    private String readed_num;// 已读
    private String deleted_num;// 删除
    private String content;
    /**
     * Creation time is a raw string with no set format.
     */
    private String create_time;

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(String unread_num) {
        this.unread_num = unread_num;
    }

    public String getReaded_num() {
        return readed_num;
    }

    public void setReaded_num(String readed_num) {
        this.readed_num = readed_num;
    }

    public String getDeleted_num() {
        return deleted_num;
    }

    public void setDeleted_num(String deleted_num) {
        this.deleted_num = deleted_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}

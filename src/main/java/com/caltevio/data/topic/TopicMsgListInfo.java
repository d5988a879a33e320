/*
 * Holds three identifier strings, topic_uuid, uuid and follow_uuid, each null until set and never
 * checked or generated here.
 */
package com.caltevio.data.topic;

public class TopicMsgListInfo {
    private String topic_uuid;

    private String uuid;

    /**
     * Independent of the other two; nothing here requires it to refer to them.
     */
    private String follow_uuid;

    public String getTopic_uuid() {
        return topic_uuid;
    }

    public void setTopic_uuid(String topic_uuid) {
        this.topic_uuid = topic_uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFollow_uuid() {
        return follow_uuid;
    }

    public void setFollow_uuid(String follow_uuid) {
        this.follow_uuid = follow_uuid;
    }
}

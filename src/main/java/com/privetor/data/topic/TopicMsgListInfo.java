/*
 * Carries three string identifiers for one message entry: its own uuid, a follow uuid and the uuid
 * of its parent. Each is set and read on its own, with no validation.
 */
package com.privetor.data.topic;

public class TopicMsgListInfo {
    private String uuid;

    private String follow_uuid;

    private String topic_uuid;//评论所在的父类uuid

    public String getFollow_uuid() {
        return follow_uuid;
    }

    public String getTopic_uuid() {
        return topic_uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFollow_uuid(String follow_uuid) {
        this.follow_uuid = follow_uuid;
    }

    public void setTopic_uuid(String topic_uuid) {
        this.topic_uuid = topic_uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

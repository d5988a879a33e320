/*
 * Holds one top-level comment, the list of comments following it and an int deleted value, all as
 * plain stored fields.
 */
package com.caltevio.data.topic;

import java.util.List;

public class TopicCommentDetail {

    /**
     * An int, not a boolean; it reads 0 until set and is stored apart from the comments.
     */
    private int deleted;
    private TopicComment first_level_comment;
    private List<TopicComment> follow_comment;

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public TopicComment getFirst_level_comment() {
        return first_level_comment;
    }

    public void setFirst_level_comment(TopicComment first_level_comment) {
        this.first_level_comment = first_level_comment;
    }

    public List<TopicComment> getFollow_comment() {
        return follow_comment;
    }

    public void setFollow_comment(List<TopicComment> follow_comment) {
        this.follow_comment = follow_comment;
    }
}

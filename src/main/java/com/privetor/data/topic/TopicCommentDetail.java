/*
 * Holds one comment thread as plain state: a top-level comment, the list of comments that follow
 * it, and an int deletion flag. It is read and written only through getters and setters, with no
 * checks or defaults.
 */
package com.privetor.data.topic;

import java.util.List;

public class TopicCommentDetail {
    private int deleted;// 是否被删除

    private TopicComment first_level_comment;

    /**
     * Stays null until set; no empty list is created here.
     */
    private List<TopicComment> follow_comment;

    public int getDeleted() {
        return deleted;
    }

    public TopicComment getFirst_level_comment() {
        return first_level_comment;
    }

    public List<TopicComment> getFollow_comment() {
        return follow_comment;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setFirst_level_comment(TopicComment first_level_comment) {
        this.first_level_comment = first_level_comment;
    }

    public void setFollow_comment(List<TopicComment> follow_comment) {
        this.follow_comment = follow_comment;
    }
}

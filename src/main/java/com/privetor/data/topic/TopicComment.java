/*
 * Holds one topic comment with its author, text, time, like count and like flag, plus the first
 * follow-up replies and a count of all of them. Most fields have getter and setter pairs. uuid,
 * head_img and comment_time have getters only, so they are set by direct field access or by
 * deserialising. backUp builds a new instance and assigns every field across.
 */
package com.privetor.data.topic;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a topic: who wrote it and when, its text, likes, and the first follow-up replies
 * with their total count.
 */
public class TopicComment implements Serializable {
    public String uuid;
    public String comment;
    public String commenter;
    public String head_img;
    public String comment_time;
    /**
     * Held as a string, so any change to the count means parsing it and storing the new text with
     * setPraise_count.
     */
    public String praise_count;
    /**
     * Read through hasPraised() and written through setHasPraise, so the field, the getter and the
     * setter names all differ.
     */
    public boolean hasPraise;
    /**
     * The total as text, which can be larger than the size of follow_comment.
     */
    public String follow_comment_count;
    public List<FollowComment> follow_comment;

    public String getUuid() {
        return uuid;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getComment_time() {
        return comment_time;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(String praise_count) {
        this.praise_count = praise_count;
    }

    public boolean hasPraised() {
        return hasPraise;
    }

    public void setHasPraise(boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public String getFollow_comment_count() {
        return follow_comment_count;
    }

    public void setFollow_comment_count(String follow_comment_count) {
        this.follow_comment_count = follow_comment_count;
    }

    public List<FollowComment> getFollow_comment() {
        return follow_comment;
    }

    public void setFollow_comment(List<FollowComment> follow_comment) {
        this.follow_comment = follow_comment;
    }

    /** A copy of this comment, to show as a reply without sharing state with the original. */
    public TopicComment backUp() {
        // Fields are assigned one by one into a fresh instance, so later setComment or
        // setHasPraise calls on the copy leave the original's fields unchanged.
        TopicComment copy = new TopicComment();
        copy.uuid = uuid;
        copy.comment = comment;
        copy.commenter = commenter;
        copy.head_img = head_img;
        copy.comment_time = comment_time;
        copy.praise_count = praise_count;
        copy.hasPraise = hasPraise;
        copy.follow_comment_count = follow_comment_count;
        copy.follow_comment = follow_comment;
        return copy;
    }

    /** A reply shown under a comment: who wrote it and its text. */
    public static class FollowComment implements Serializable {
        public String comment;
        public String commenter;

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getCommenter() {
            return commenter;
        }

        public void setCommenter(String commenter) {
            this.commenter = commenter;
        }
    }
}

/*
 * Holds one topic as string fields read through getters only, with no setters, so values arrive by
 * direct field access or by deserialising. Status, type and guess status stay raw strings. The
 * only derived check is isDeleted, which compares status with "-1".
 */
package com.privetor.data.topic;

import java.io.Serializable;

/**
 * A topic (article, post or guess-the-car, type "2"): its author, text and counts, whether the
 * user liked it, the guess state and answer, and its status ("1" published, "-1" deleted).
 */
public class TopicDetailInfo implements Serializable {
    public String id;
    public String uuid;
    public String title;
    public String head_img;
    public String author;
    public String post_time;
    public String content;
    public String visit_count;
    public String comment_count;
    public String praise_count;
    /**
     * Read through hasPraised(), not a get- or is-style getter.
     */
    public boolean hasPraise;
    public String type;
    public String answer;
    public String guess_status;
    public String status;
    /**
     * Like id and uuid, this field has no getter and is read directly.
     */
    public String showBanner;

    public String getTitle() {
        return title;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getAuthor() {
        return author;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getContent() {
        return content;
    }

    public String getVisit_count() {
        return visit_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getPraise_count() {
        return praise_count;
    }

    public boolean hasPraised() {
        return hasPraise;
    }

    public String getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public String getGuess_status() {
        return guess_status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Constant-first equals, so a null status gives false instead of throwing; "1" or any other
     * text also gives false.
     */
    public boolean isDeleted() {
        return "-1".equals(status);
    }
}

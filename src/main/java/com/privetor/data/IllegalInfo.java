/*
 * A Serializable record of five strings with plain accessors. The fine and the points are text, so
 * sums across records need parsing, and a non-numeric value fails at that step rather than here.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A traffic violation record: what, where, when, the fine and the points.
 */
public class IllegalInfo implements Serializable {
    public String content;
    public String address;
    public String time;
    public String price;
    /**
     * Points as text, for example "3", and null when absent.
     */
    public String score;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

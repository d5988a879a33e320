/*
 * Holds one row of the points history as three strings in public fields plus bean accessors. score
 * is text, so any sign or running total must be worked out by parsing it.
 */
package com.privetor.data.integral;

/**
 * A points change: when, what for and how many.
 */
public class PointDetailInfo {
    public String date;
    public String operation;
    public String score;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

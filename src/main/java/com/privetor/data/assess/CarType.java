/*
 * Holds one use type's display text and its use_type code; the text fields and the int code are
 * independent, and the accessors do no checking.
 */
package com.privetor.data.assess;

/**
 * A use type of a car for the accurate valuation (private, business...): name, summary, text.
 */
public class CarType {
    public String name;
    public String summary;
    public String text;
    /**
     * A primitive int, so a type with no code reads as 0, and a real 0 code and a missing one look
     * alike.
     */
    public int use_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getUse_type() {
        return use_type;
    }

    public void setUse_type(int use_type) {
        this.use_type = use_type;
    }
}

/*
 * Pairs a label with a value as two strings. The only constructor takes both, so every instance
 * starts filled, and the setters can still change it later.
 */
package com.privetor.data.vin;

/**
 * One line of the recognised model's details: its label and value.
 */
public class TagInfo {
    public String type;
    public String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    public TagInfo(String type, String value) {
        this.type = type;
        this.value = value;
    }
}

/*
 * Plain holder of one fuel-type option, an integer type and its text, reachable directly or
 * through matching getters and setters.
 */
package com.privetor.data.newEnergy;

/**
 * A fuel type for the new-energy filter: its text and type value.
 */
public class EnergyTypeInfo {
    public String text;
    public int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

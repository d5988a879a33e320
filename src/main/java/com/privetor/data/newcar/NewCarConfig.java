/*
 * Holds one filter option as a name and a string value, both public and also reachable through a
 * getter and setter pair.
 */
package com.privetor.data.newcar;

/**
 * One option of a new-car filter: its label and value.
 */
public class NewCarConfig {
    public String name;
    public String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

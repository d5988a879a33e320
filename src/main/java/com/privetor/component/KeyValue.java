/*
 * Plain mutable holder pairing one string key with one string value; both stay null until their
 * setters run.
 */
package com.privetor.component;

/** the type key-value param**/
public class KeyValue {

    String key;
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

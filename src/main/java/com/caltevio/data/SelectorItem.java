/*
 * Immutable pair of display text and an untyped value. toString returns the text, so an
 * ArrayAdapter or spinner shows it, while callers read getValue for the value.
 */
package com.caltevio.data;

/**
 * An option of a choice field: the text shown (also what a list shows) and the value sent.
 */
public class SelectorItem {
    private final String text;
    private final Object value;

    public SelectorItem(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}

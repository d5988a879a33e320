/*
 * Only a nested enum with two values; the class itself holds no state.
 */
package com.privetor.component.swipe.util;

/**
 * How many rows of a swipe list may stay open at once.
 */
public class Attributes {
    public enum Mode {
        /** Opening a row closes the others. */
        Single,
        Multiple
    }
}

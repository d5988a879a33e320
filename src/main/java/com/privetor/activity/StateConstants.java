/*
 * Two int state codes: 0 for idle and 1 for active.
 */
package com.privetor.activity;

public class StateConstants {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
}

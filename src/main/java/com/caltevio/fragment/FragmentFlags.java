package com.caltevio.fragment;

/**
 * One-shot flags between screens and the main tabs: set by a screen before it returns to the tabs,
 * read (and cleared) by the tabs when they show.
 */
public class FragmentFlags {
    /** The tabs should open the assess tab. */
    public static boolean jumpToAssess;
}

/*
 * Callback reporting a horizontal scroll view's new and old scroll offsets to a listener.
 */
package com.caltevio.component;

/**
 * Told when an ObservableHorizontalScrollView scrolls, to keep other rows at the same offset.
 */
public interface ScrollListener {
    void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
}

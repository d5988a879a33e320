/*
 * Functional callback with one no-argument method, run to request loading more.
 */
package com.branerio.library.callback;

@FunctionalInterface
public interface LoadMoreListener {
    void onLoadMore();
}

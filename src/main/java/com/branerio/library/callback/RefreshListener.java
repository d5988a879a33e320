/*
 * Functional callback with one no-argument method, run to trigger a refresh.
 */
package com.branerio.library.callback;

@FunctionalInterface
public interface RefreshListener {
    void onRefresh();
}

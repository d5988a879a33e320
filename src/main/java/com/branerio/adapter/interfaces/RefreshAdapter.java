/*
 * Contract between a RefreshLayout and its adapter: read, replace or append items as raw lists,
 * call notifyChanged afterwards, and chain header and footer additions.
 */
package com.branerio.adapter.interfaces;

import android.view.View;

import java.util.List;

/**
 * An adapter a RefreshLayout can drive: its items, the adapter to show, and header and footer
 * views.
 */
public interface RefreshAdapter<T> {
    List getItems();

    void addItems(List list);

    void setItems(List list);

    T getDataSource();

    void notifyChanged();

    RefreshAdapter<T> addHeaderView(View view);

    RefreshAdapter<T> addFooterView(View view);
}

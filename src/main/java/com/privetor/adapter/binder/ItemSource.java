/*
 * Gives callers list access and refresh on an adapter, plus the adapter itself.
 */
package com.privetor.adapter.binder;

import java.util.List;

public interface ItemSource<T> {

    List getItems();

    T getDataSource();

    void addItems(List tList);

    void setItems(List tList);

    void notifyChanged();
}

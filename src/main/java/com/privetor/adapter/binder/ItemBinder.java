/*
 * Fills one row's views from its data item through a HolderHelper.
 */
package com.privetor.adapter.binder;

@FunctionalInterface
public interface ItemBinder<T> {
    void convert(HolderHelper helper, T data);
}

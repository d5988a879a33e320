/*
 * Fills a row from its data item, with an int position passed alongside.
 */
package com.privetor.adapter.binder;

@FunctionalInterface
public interface PositionBinder<T> {
    void convert(HolderHelper helper, T data,int position);
}

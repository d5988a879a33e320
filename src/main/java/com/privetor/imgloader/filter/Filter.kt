/*
 * Base for item filters: an on/off switch plus a per-item test that accepts null.
 */
package com.privetor.imgloader.filter

abstract class Filter<T> {
    abstract fun isEnabled(): Boolean
    abstract fun accept(item: T?): Boolean
}

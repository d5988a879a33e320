/*
 * Contract for a cache of a Serializable value: a version number, a storage key and an optional
 * web fetch.
 */
package com.ralrevel.toc.data.cache

import java.io.Serializable

interface ICache<T : Serializable> {
    fun getCacheNewVersion(): Long
    fun getCacheKey(): String
    fun getInfoFromWeb(): T?
}

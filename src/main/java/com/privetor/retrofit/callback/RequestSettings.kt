/*
 * Declares a contract that supplies a host string and a string parameter map.
 */
package com.privetor.retrofit.callback

interface RequestSettings {
    fun getHost(): String
    fun getParams(): Map<String, String>
}

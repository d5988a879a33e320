/*
 * Holds two preference key strings, exposed as static fields through JvmField.
 */
package com.ralrevel.toc.module.traffic

object ServiceListKeys {
    @JvmField
    val selected = "spServiceListSelected"
    @JvmField
    val history = "spServiceListHistory"
}

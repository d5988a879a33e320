/*
 * Groups two integer type flags (1 and 2) and a last-version key string.
 */
package com.ralrevel.toc.module.find

object TypeConstants {
    const val TYPE_ONE = 0x1
    const val TYPE_TWO = 0x2
    const val LAST_VERSION_KEY = "car_friend_last_version"
}

/*
 * Wraps a list of subscriptions that defaults to empty when none is given.
 */
package com.ralrevel.toc.data.car

data class SubscribeInfoList(
    val list: List<SubscribeInfo> = emptyList()
)

/*
 * Reads the AdvFilter's current result and turns it into a key-to-value map with toValueMap.
 */
package com.ralrevel.adv_filter

import com.ralrevel.adv_filter.data.toValueMap

/**
 * getResult is null until the filter fragment is found; that null is passed on as is.
 */
fun AdvFilter.getParams(): Map<String, String> {
    return toValueMap(getResult())
}

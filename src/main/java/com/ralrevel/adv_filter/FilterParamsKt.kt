package com.ralrevel.adv_filter

import com.ralrevel.adv_filter.data.ConditionMaps

/**
 * getResult is null until the filter fragment is found; that null is passed on as is.
 */
fun AdvFilter.getParams(): Map<String, String> {
    return ConditionMaps.toValueMap(getResult())
}

/*
 * Java callers reach these helpers as static methods of ConditionMaps; both return an empty map
 * for null or empty input.
 */
@file:JvmName("ConditionMaps")

package com.ralrevel.adv_filter.data

fun toConditionMap(conditions: List<Condition>?): Map<String, Condition> {
    // Insertion order is kept, and a repeated key keeps its first position but holds the later
    // condition.
    val map = LinkedHashMap<String, Condition>()
    if (conditions == null || conditions.isEmpty()) {
        return map
    }
    for (condition in conditions) {
        map[condition.key] = condition
    }
    return map
}

fun toValueMap(conditions: List<Condition>?): Map<String, String> {
    val map = HashMap<String, String>()
    if (conditions == null || conditions.isEmpty()) {
        return map
    }
    for (condition in conditions) {
        val pair = condition.pair
        map[pair.first] = pair.second
    }
    return map
}

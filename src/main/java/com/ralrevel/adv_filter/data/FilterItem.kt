/*
 * Models one filter of the advanced filter page: it is built from its JSON config, holds the
 * options the user selected, and turns them into a Condition. parse picks the subclass from the
 * "type" field, and subclasses override the open members to filter, apply, summarise or validate
 * their own options. applyOptions replaces selectedOptions, toCondition copies the selection out,
 * and toJsonString packs the selected values back into a JSON array.
 */
package com.ralrevel.adv_filter.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class FilterItem {
    companion object {
        const val UNLIMITED = "不限"
        const val CITY = "city"
        const val BRAND = "brand"
        const val PRICE = "price"
        const val ENUM = "enum"
        const val SLIDER = "slider"

        /**
         * Unknown or missing types give null. A price item takes only the header fields from the
         * JSON and uses its own fixed range.
         */
        fun parse(item: JSONObject): FilterItem? {
            return when (item.optString("type")) {
                SLIDER -> SliderItem(item)
                CITY -> CityCondition(item)
                ENUM -> EnumFilterItem(item)
                BRAND -> BrandCondition(item)
                PRICE -> PriceItem(FilterItem(item))
                else -> null
            }
        }

        /**
         * Each selected value must itself be a JSON object. Blank or unparsable values are dropped
         * rather than failing the whole item.
         */
        fun toJsonString(item: FilterItem): String? {
            val array = JSONArray().apply {
                // Example: values "{\"a\":1}", "" and "x" give the array [{"a":1}], because the
                // blank value is filtered out and "x" fails to parse and is logged.
                item.selectedOptions.asSequence().map { it.value }.filter {
                    !it.isNullOrBlank()
                }.map {
                    try {
                        JSONObject(it)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                }.filterNotNull().forEach {
                    put(it)
                }
            }
            // Returns null rather than "[]" when nothing survives.
            return array.run { if (length() == 0) null else array.toString() }
        }
    }

    val key: String
    val type: String
    val title: String
    val isMulti: Boolean
    val infinite: String?
    open val selectedOptions: ArrayList<Option> = ArrayList()

    /**
     * Starts at -1; no method in this class reads or changes it afterwards.
     */
    var selectedIndex = -1

    /** Position of this item in the filter page, reported with its changes. */
    var providerType = 0

    constructor(obj: JSONObject) {
        // optString with a default gives "" for a missing key, so type, title and key are never
        // null.
        this.type = obj.optString("type", "")
        this.title = obj.optString("title", "")
        this.key = obj.optString("key", "")
        this.isMulti = obj.optBoolean("is_multi", false)
        // Null when the key is absent, so summary() falls back to UNLIMITED.
        this.infinite = obj.optString("infinite", null)
    }

    /**
     * Copies the header fields only. The new item starts with an empty selection.
     */
    constructor(source: FilterItem) {
        this.key = source.key
        this.type = source.type
        this.title = source.title
        this.isMulti = source.isMulti
        this.infinite = source.infinite
    }

    /**
     * Used for items built in code rather than from JSON; such an item is single-choice, and
     * summary() falls back to UNLIMITED.
     */
    constructor(title: String, key: String, type: String) {
        this.key = key
        this.type = type
        this.title = title
        this.isMulti = false
        this.infinite = null
    }

    /**
     * Drops options whose value is null or blank. The base applyOptions goes through this method,
     * so an override changes what a selection may hold.
     */
    open fun filterOptions(options: List<Option>): List<Option> {
        return options.asSequence().filter { !it.value.isNullOrBlank() }.toList()
    }

    open fun applyOptions(options: List<Option>) {
        // Filtering runs before the clear and returns a new list, so passing selectedOptions
        // itself still works.
        filterOptions(options).let {
            selectedOptions.clear()
            selectedOptions.addAll(it)
        }
    }

    /**
     * Only the selection is emptied; selectedIndex and providerType keep their values.
     */
    open fun clear() {
        selectedOptions.clear()
    }

    /**
     * Returns null when there is no selection. Options with blank values are left out of the
     * condition.
     */
    open fun toCondition(): Condition? {
        if (!hasSelection()) {
            return null
        }
        // hasSelection counts blank-valued options too, so when every value is blank the result is
        // a Condition with an empty option list, not null.
        return Condition(key, type, selectedOptions.asSequence()
                .filter { !it.value.isNullOrBlank() }
                .map { Option(it) }.toMutableList(), title)
    }

    open fun summary(): String {
        // Uses the item's own "infinite" text, otherwise the default "不限".
        return infinite ?: UNLIMITED
    }

    open fun hasSelection(): Boolean {
        return selectedOptions.isNotEmpty()
    }

    /**
     * Base items are always valid; subclasses may override this.
     */
    open fun isValid(): Boolean {
        return true
    }
}

/*
 * Holds a list of named enum choices for a filter, plus an optional choice that stands for no
 * limit. Choices come from a JSON "options" array, where the "infinite" field names the no-limit
 * value, or from a given list. filterOptions keeps only incoming options whose value matches a
 * known choice. A selection made of just the no-limit choice counts as no selection.
 */
package com.ralrevel.adv_filter.data

import org.json.JSONArray
import org.json.JSONObject

class EnumFilterItem : FilterItem {

    class EnumOption(val name: String, val value: String) {
        fun toOption(key: String): Option {
            return Option(
                key = key,
                value = value,
                name = name
            )
        }
    }

    val options = ArrayList<EnumOption>()

    val infiniteOption: EnumOption?

    constructor(obj: JSONObject) : super(obj) {
        val s = obj.optString("infinite")
        val jsonArray = obj.optJSONArray("options") ?: JSONArray()
        var infiniteOption: EnumOption? = null
        for (i in 0 until jsonArray.length()) {
            val optJson = jsonArray.getJSONObject(i)
            val name = optJson.optString("name")
            val value = optJson.optString("value")
            if (name == null || value == null) {
                continue
            }
            EnumOption(name, value).let {
                options.add(it)
                // If several choices share the infinite value, the last one read becomes
                // infiniteOption.
                if (value == s) {
                    infiniteOption = it
                }
            }
        }
        this.infiniteOption = infiniteOption
    }

    constructor(source: FilterItem, infinite: String, options: List<EnumOption>) : super(source) {
        // Unlike the JSON constructor, the first choice with the matching value wins here.
        this.infiniteOption = options.firstOrNull { it.value == infinite }
        this.options.addAll(options)
    }

    override fun filterOptions(options: List<Option>): List<Option> {
        return options.asSequence().filter {
            this.options.any { option ->
                option.value == it.value
            }
        }.toList()
    }


    override fun hasSelection(): Boolean {
        val i = infiniteOption
        if (i != null) {
            // A selection holding only the no-limit value returns false. If that value is selected
            // together with another option, the result comes from the base class.
            if (selectedOptions.any { it.value == i.value } && selectedOptions.size == 1) {
                return false
            }
        }
        return super.hasSelection()
    }

    override fun isValid(): Boolean {
        return options.isNotEmpty()
    }

    override fun summary(): String {
        return ""
    }
}

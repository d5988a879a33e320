/*
 * City filter that keeps only inherited options whose value encodes a non-negative prov_id,
 * summarises up to two selected names with a count suffix, and packs its flags into a CityExtra.
 * Option names are built with tagPrefix in front and summary strips it again, so both must use the
 * same prefix.
 */
package com.ralrevel.adv_filter.data

import com.ralrevel.adv_filter.CityExtra
import org.json.JSONException
import org.json.JSONObject

class CityCondition(obj: JSONObject) : FilterItem(obj) {
    /**
     * optString yields an empty string when tag_prefix is absent, which the isNullOrBlank check
     * treats as no prefix.
     */
    val tagPrefix : String? = obj.optString("tag_prefix")
    private val isFullProvince = obj.optBoolean("is_full_prov")
    private val isFullCountry = obj.optBoolean("is_full_country")

    override fun summary(): String {
        val options = selectedOptions
        val size = options.size
        if (options.isEmpty()) {
            // The ignore_cities key gets its own empty label, distinct from the general
            // unrestricted one.
            return if (key == "ignore_cities") "无" else "不限"
        }
        // With prefix "P" and names PA, PB, PC, only the first LIMIT names show, giving "A, B"
        // followed by the count suffix for 3.
        val mZh = if (size > LIMIT) "等${size}个" else ""
        return options.asSequence()
            .withIndex().filter { (idx, _) -> idx < LIMIT }
            .map {
                var name = it.value.name
                if (!tagPrefix.isNullOrBlank() && name.startsWith(tagPrefix)) {
                    name = name.substring(name.indexOf(tagPrefix, 0, ignoreCase = false) + tagPrefix.length)
                }
                name
            }.joinToString() + mZh
    }

    override fun filterOptions(options: List<Option>): List<Option> {
        return super.filterOptions(options).asSequence()
            .filter { isProvinceOption(it) }.toList()
    }

    fun toCityQuery(): CityExtra {
        return CityExtra(isMulti, isFullProvince, isFullCountry, FilterItem.toJsonString(this))
    }

    private fun isProvinceOption(option: Option): Boolean {
        val obj = try {
            JSONObject(option.value)
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
        return toJsonObject(obj).has("prov_id")
    }


    companion object {
        private const val LIMIT = 2

        private fun cityName(cityOrProvObj: JSONObject): String {
            // A city name is preferred over a province name.
            return cityOrProvObj.optString("city_name", null)
                ?: cityOrProvObj.optString("prov_name", null)
                ?: ""
        }

        private fun toJsonObject(cityOrProvObj: JSONObject): JSONObject {
            val obj = JSONObject()
            val provId = cityOrProvObj.optInt("prov_id", -1)
            // Unlike brands, id 0 counts as valid here: {"prov_id":0,"city_id":5} becomes
            // {"prov_id":"0","city_id":"5"}, and city_id is dropped without a prov_id.
            if (provId >= 0) {
                obj.put("prov_id", provId.toString())

                val cityId = cityOrProvObj.optInt("city_id", -1)
                if (cityId >= 0) {
                    obj.put("city_id", cityId.toString())
                }
            }
            return obj
        }

        private fun toJsonString(cityOrProvObj: JSONObject): String {
            return toJsonObject(cityOrProvObj).toString()
        }

        fun createOption(condition: CityCondition, cityOrProvObj: JSONObject): Option {
            val value = toJsonString(cityOrProvObj)
            val name = condition.tagPrefix + cityName(cityOrProvObj)
            return Option(
                key = condition.key,
                value = value,
                name = name
            )
        }
    }
}

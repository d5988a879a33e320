/*
 * Brand filter that narrows inherited options to those whose value encodes a positive brand_id,
 * summarises the selected options by name, and packs itself into a BrandExtra. The companion
 * builds options from brand or series JSON and normalises each value to string ids, so filtering
 * and querying see one format.
 */
package com.ralrevel.adv_filter.data

import com.ralrevel.adv_filter.BrandExtra
import org.json.JSONException
import org.json.JSONObject

class BrandCondition(obj: JSONObject) : FilterItem(obj) {
    override fun summary(): String {
        val options = selectedOptions
        if (options.isEmpty()) return "不限品牌"
        // Names are joined with the default comma-and-space separator.
        return options.asSequence().map { it.name }.filterNotNull().joinToString()
    }

    fun toBrandQuery(): BrandExtra {
        return BrandExtra(isMulti, FilterItem.toJsonString(this))
    }

    override fun filterOptions(options: List<Option>): List<Option> {
        return super.filterOptions(options).asSequence().filter {
            isBrandOption(it)
        }.toList()
    }

    private fun isBrandOption(option: Option): Boolean {
        val obj = try {
            JSONObject(option.value)
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
        return toJsonObject(obj).has("brand_id")
    }

    companion object {
        private fun brandName(brandOrSeriesObj: JSONObject): String {
            // A series name wins over the brand name; with neither, the option gets an empty name.
            return brandOrSeriesObj.optString("series_name", null)
                ?: brandOrSeriesObj.optString("brand_name", null)
                ?: ""
        }

        private fun toJsonObject(brandOrSeriesObj: JSONObject): JSONObject {
            val obj = JSONObject()
            // Only a positive brand_id is kept, and series_id only alongside it; e.g.
            // {"brand_id":12,"series_id":0} becomes {"brand_id":"12"}, while a zero brand_id gives
            // {}.
            val brandId = brandOrSeriesObj.optInt("brand_id", -1)
            if (brandId > 0) {
                obj.put("brand_id", brandId.toString())

                val seriesId = brandOrSeriesObj.optInt("series_id", -1)
                if (seriesId > 0) {
                    obj.put("series_id", seriesId.toString())
                }
            }
            return obj
        }

        private fun toJsonString(brandOrSeriesObj: JSONObject): String {
            return toJsonObject(brandOrSeriesObj).toString()
        }

        fun createOption(brandCondition: BrandCondition, brandOrSeriesObj: JSONObject): Option {
            val name = brandName(brandOrSeriesObj)
            val value = toJsonString(brandOrSeriesObj)
            return Option(
                key = brandCondition.key,
                value = value,
                name = name
            )
        }
    }
}

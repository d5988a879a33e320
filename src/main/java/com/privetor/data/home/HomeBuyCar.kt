/*
 * Turns a home-page filter button's server-side ConditionInfo into an advanced-filter Condition.
 * Each supported condition type packs its options into Option values that share the condition key.
 */
package com.privetor.data.home

import app.extensions.orDefault
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.Option
import com.ralrevel.toc.data.car.ConditionInfo
import com.google.gson.annotations.SerializedName

import org.json.JSONObject

class HomeBuyCar : HomeBaseModel() {
    class HomeFilterButton(title: String?) : HomeButton() {
        init {
            this.title = title
        }

        @SerializedName("condition")
        var conditionInfo: ConditionInfo? = null

        /**
         * Returns null when there is no condition info, no options, or an unsupported type. For
         * "brand", "price" and "slider" it also returns null when the option list is empty.
         */
        fun toCondition(): Condition? {
            val conditionInfo = conditionInfo ?: return null
            val options = conditionInfo.options ?: return null
            val optionsIntent = ArrayList<Option>()
            val key = conditionInfo.key
            // The Condition is built around optionsIntent before the list is filled, so the
            // options are appended to that same list afterwards.
            val condition = Condition(key, conditionInfo.type, optionsIntent)
            when (conditionInfo.type) {
                "brand" -> {
                    // Only the first option is used. For example, brandId 12 and seriesId 34
                    // become the value {"brand_id":12,"series_id":34}. The label is seriesName
                    // passed through orDefault, with brandName or "" as the fallback.
                    val option = options.firstOrNull() ?: return null
                    optionsIntent.add(Option(key, JSONObject().apply {
                        put("brand_id", option.brandId)
                        put("series_id", option.seriesId)
                    }.toString(), option.seriesName.orDefault(option.brandName ?: "")))
                }
                "city" -> {
                    // Every option is kept, so an empty list still yields a Condition with no
                    // options. Each label starts with tagPrefix, if there is one.
                    for (option in options) {
                        optionsIntent.add(
                            Option(
                                key,
                                JSONObject().apply {
                                    put("city_id", option.cityId)
                                    put("prov_id", option.provId)
                                }.toString(),
                                (conditionInfo.tagPrefix ?: "") + option.cityName.orDefault(option.provName ?: "")
                            )
                        )
                    }
                }
                "enum" -> {
                    for (option in options) {
                        optionsIntent.add(
                            Option(
                                key,
                                option.value,
                                option.name ?: ""
                            )
                        )
                    }
                }

                "price", "slider" -> {
                    // Like "brand", only the first option is used. Its value and name are copied
                    // as they are.
                    val option = options.firstOrNull() ?: return null
                    optionsIntent.add(
                        Option(
                            conditionInfo.key,
                            option.value,
                            option.name ?: ""
                        )
                    )
                }
                else -> return null
            }
            return condition
        }
    }
}

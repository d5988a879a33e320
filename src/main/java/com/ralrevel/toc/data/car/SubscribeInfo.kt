/*
 * Holds one saved subscription and turns its filter conditions into Condition objects.
 * toConditions walks each ConditionInfo, picks a branch by its type, and builds Option entries.
 * Each entry's value is either the raw option value or a JSON string of ids. Conditions with null
 * options or an unrecognised type are left out. The hasNew and status flags sit outside the
 * primary constructor, so the data class equals, hashCode, copy and toString ignore them.
 */
package com.ralrevel.toc.data.car

import app.extensions.StringUtil

import com.ralrevel.adv_filter.data.Condition
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONObject

data class SubscribeInfo(
    val id: String = "",
    @SerializedName("sub_key")
    var subKey: String = "",
    val title: String = "",
    @SerializedName("sub_title")
    val subTitle: String = "",
    val conditions: List<ConditionInfo>? = null

) : Serializable {
    /**
     * Values for status; a new instance starts as STATE_NORMAL.
     */
    companion object {
        const val STATE_NORMAL = 1
        const val STATE_DELETED = -1
    }

    var hasNew: Boolean = true
    var status = STATE_NORMAL

    /**
     * Builds a new list on each call, in the order of conditions; a null conditions list gives an
     * empty result.
     */
    fun toConditions(): ArrayList<Condition> {
        val conditions = ArrayList<Condition>()

        this.conditions?.forEach { conditionInfo ->
            conditionInfo.options?.let { options ->
                val optionList = ArrayList<com.ralrevel.adv_filter.data.Option>()
                // The Condition is created around optionList while it is still empty; the branch
                // below then fills optionList.
                val condition = Condition(conditionInfo.key, conditionInfo.type, optionList)
                conditionInfo.type.let {
                    when (it) {
                        "price", "slider" -> {
                            // These types use only the first option; with an empty options list
                            // nothing is added, so the condition is dropped.
                            options.firstOrNull()?.let { option ->
                                optionList.add(com.ralrevel.adv_filter.data.Option(conditionInfo.key, option.value, option.name ?: ""))
                                conditions.add(condition)
                            }
                        }
                        "enum" -> {
                            options.forEach { option ->
                                optionList.add(com.ralrevel.adv_filter.data.Option(conditionInfo.key, option.value, option.name ?: ""))
                            }
                            // Unlike the price and slider branch, an enum condition is added even
                            // when options is empty.
                            conditions.add(condition)
                        }
                        "brand" -> {

                            options.firstOrNull()?.let { option ->
                                val content = JSONObject()
                                content.put("brand_id", option.brandId)
                                content.put("series_id", option.seriesId)
                                // model_id is written only when non-empty, so a choice without a
                                // model yields just brand_id and series_id.
                                if (StringUtil.isNotEmptyText(option.modelId)) {
                                    content.put("model_id", option.modelId)
                                }


                                // The label prefers modelName, falling back through
                                // StringUtil.orDefault to seriesName, then brandName.
                                val name = StringUtil.orDefault(
                                    option.modelName,
                                    StringUtil.orDefault(option.seriesName, option.brandName ?: "")
                                )
                                optionList.add(com.ralrevel.adv_filter.data.Option(conditionInfo.key, content.toString(), name))
                                conditions.add(condition)
                            }

                        }
                        "city" -> {
                            // Every option becomes its own entry, valued by a JSON object with
                            // city_id and prov_id. Its label is the tag prefix plus the city name,
                            // falling back through StringUtil.orDefault to the province name.
                            options.forEach { option ->
                                val value = JSONObject()
                                value.put("city_id", option.cityId)
                                value.put("prov_id", option.provId)
                                val name = (conditionInfo.tagPrefix ?: "") + StringUtil.orDefault(
                                    option.cityName,
                                    option.provName ?: ""
                                )
                                optionList.add(com.ralrevel.adv_filter.data.Option(conditionInfo.key, value.toString(), name))
                            }
                            conditions.add(condition)
                        }
                        else -> {
                        }
                    }
                }
            }
        }


        return conditions
    }

}

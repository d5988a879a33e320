/*
 * Holds one Gson-mapped condition whose key and type default to empty strings, while tag_prefix
 * and options stay null if absent.
 */
package com.ralrevel.toc.data.car

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ConditionInfo(
    var key: String = "",
    var type: String = "",
    @SerializedName("tag_prefix") var tagPrefix: String? = null,
    var options: List<Option>? = null
) : Serializable

/*
 * Holds a Gson-parsed tag list, where each tag pairs an order_type string with a title, and both
 * stay empty when absent from the JSON.
 */
package com.ralrevel.toc.data.my_report

import com.google.gson.annotations.SerializedName

data class MyReportTagInfo(
    @SerializedName("list")
    var list: List<TagInfo> = emptyList(),
) {
    data class TagInfo(
        @SerializedName("order_type")
        var orderType: String = "",
        @SerializedName("title")
        var title: String = "",
    )
}

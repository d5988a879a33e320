/*
 * Gson model of the channel_price payload, which CommonPayLauncher passes whole as an intent
 * extra, so it and its nested classes are Serializable. SerializedName maps the snake_case keys,
 * and Keep stops shrinking from removing or renaming them.
 */
package com.ralrevel.toc.module.common_pay.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class PaymentChannelnfo : Serializable {
    @SerializedName("series_name")
    var seriesName: String = ""
    var vin: String = ""

    @SerializedName("dialog_tips")
    var dialogTips: DialogTip? = null

    var tips: String = ""
    var logo: String = ""

    @SerializedName("channel_list")
    var channelList: MutableList<ChannelInfo>? = null

    @Keep
    class DialogTip : Serializable {
        var title: String = ""
        var content: String = ""
    }

    @Keep
    class ChannelInfo : Serializable {
        var title: String = ""
        @SerializedName("sub_title")
        var subTitle: String = ""
        var price: String = ""
        var id: String = ""
    }
}

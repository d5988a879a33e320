/*
 * Holds dealer profile data that Gson reads from JSON, binding each snake_case key to a property
 * through @SerializedName. Every parameter has a default, so Kotlin emits a no-argument
 * constructor and absent keys keep empty defaults.
 */
package com.ralrevel.toc.data.video

import com.google.gson.annotations.SerializedName

/**
 * Flags such as isOwner and isThirdPartyDealer are kept as strings, so callers compare text rather
 * than booleans.
 */
data class DealerInfo(
    @SerializedName("city_info")
    var cityInfo: String = "",//城市
    @SerializedName("dealer_tel")
    var dealerTel: String = "",//电话
    @SerializedName("head_img")
    var headImg: String = "",//头像
    @SerializedName("is_owner")
    var isOwner: String = "",
    @SerializedName("nick_name")
    var nickName: String = "",//经销商名称
    @SerializedName("share_info")
    var shareInfo: ShareInfo = ShareInfo(),
    @SerializedName("video_count")
    var videoCount: Int = 0,//上传的视频数量
    @SerializedName("car_source")
    var carSource: String = "",
    @SerializedName("car_source_name")
    var carSourceName: String = "",
    @SerializedName("car_url")
    var carUrl: String = "",
    @SerializedName("car_id")
    var carId: String = "",
    @SerializedName("column_id")
    var columnId: String = "",
    @SerializedName("is_third_party_dealer")
    var isThirdPartyDealer: String = "" //是否是第三方车商
) {

    /**
     * Defaults to an all-empty instance, so shareInfo is non-null when the share_info key is
     * absent.
     */
    data class ShareInfo(
        @SerializedName("img")
        var img: String = "",//分享图片
        @SerializedName("link")
        var link: String = "",//跳转链接
        @SerializedName("title")
        var title: String = "",
        @SerializedName("sub_title")
        var subTitle: String = ""
    )
}

package com.ralrevel.update.model

import java.io.Serializable

/**
 * Serializable, so an instance can be put into an Intent extra or a Bundle.
 */
data class UpdateInfo(
    val title: String,
    val desc: String,
    val app_type: String? = null,
    val update_url: String,
    val version: String,
    val update_status: Int = 0,
    val apk_size: String = "0",
    val apk_name: String
) : Serializable {

    /**
     * This replaces the data class default, and the output starts with the label UpdateBean.
     */
    override fun toString(): String {
        return "UpdateBean(" +
                "title=$title, " +
                "desc=$desc, " +
                "app_type=$app_type, " +
                "update_url=$update_url, " +
                "version=$version, " +
                "update_status=$update_status, " +
                "apk_size=$apk_size, " +
                "apk_name=$apk_name" +
                ")"
    }
}

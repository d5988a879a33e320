/*
 * Serializable, immutable record of an available update: title, description, type, download URL,
 * version, status, size and APK name. Its toString prints the prefix UpdateBean and snake-case
 * keys rather than the property names.
 */
package com.ralrevel.update.model

import java.io.Serializable

data class UpdateInfo(
    val titleText: String,
    val descText: String,
    val app_type: String? = null,
    val updateUrlText: String,
    val versionText: String,
    val updateStatusText: Int = 0,
    val apkSizeText: String = "0",
    val apk_name: String
) : Serializable {

    override fun toString(): String {
        return "UpdateBean(" +
                "title=$titleText, " +
                "desc=$descText, " +
                "app_type=$app_type, " +
                "update_url=$updateUrlText, " +
                "version=$versionText, " +
                "update_status=$updateStatusText, " +
                "apk_size=$apkSizeText, " +
                "apk_name=$apk_name" +
                ")"
    }
}

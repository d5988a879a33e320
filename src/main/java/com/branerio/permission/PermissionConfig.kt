/*
 * Holds app-wide, mutable settings for the permission dialog: the title, the two button styles,
 * the requester that gets the user's choice, and a map from Android permission strings to the
 * label and reason shown for each. PermissionDialogHelper reads these fields each time it builds a
 * dialog, so a change made before a call shows up in that call's dialog.
 */
package com.branerio.permission

import android.Manifest
import android.graphics.Color
import androidx.annotation.ColorInt

object PermissionConfig {
    var dialogTitle: String = "\"示例应用\"需要获取以下权限为您提供更好的体验"
    /**
     * Has no initializer; it and cancelStyle are assigned at the end of the init block.
     */
    var confirmStyle: ButtonStyle
    var cancelStyle: ButtonStyle
    /**
     * Gets request(context, permissions, force) after either dialog button is clicked; force is
     * true for confirm and false for cancel.
     */
    var handler: PermissionRequester = SpPermissionRecorder()
    /**
     * Keys are permission strings. A requested permission with no entry here is never listed, and
     * if no denied permission has an entry the dialog is skipped.
     */
    var permissionInfos = mutableMapOf<String, PermissionDescription>()
    private const val STORAGE_NOTE = "用于应用信息的存储和读取，缓存图片和视频，降低流量消耗"
    private const val LOCATION_NOTE = "为了向您更加精准的推荐车源和车商等内容，我们需要通过GPS，基站等方式获取您当前所在的位置信息"
    private const val PHONE_NOTE = "校验IMEI，MEID和IMSI码，为保证您正常，安全的使用APP，防止信息被盗"
    private const val CONTACTS_NOTE = "方便快速的邀请好友赚取积分"
    private const val CAMERA_NOTE = "用于快速拍摄、扫描获取对应业务信息"
    private const val MICROPHONE_NOTE = "方便您发送语音及拍摄视频"

    /**
     * Related permissions share one PermissionDescription name, so the dialog lists the group once.
     * For example, requesting both storage permissions shows a single storage row.
     */
    init {
        // Kotlin runs property initializers and init blocks in source order, so permissionInfos
        // already exists when this runs.
        permissionInfos[Manifest.permission.WRITE_EXTERNAL_STORAGE] =
            PermissionDescription("存储权限", STORAGE_NOTE)
        permissionInfos[Manifest.permission.READ_EXTERNAL_STORAGE] =
            PermissionDescription("存储权限", STORAGE_NOTE)

        permissionInfos[Manifest.permission.ACCESS_FINE_LOCATION] =
            PermissionDescription("定位权限", LOCATION_NOTE)
        permissionInfos[Manifest.permission.ACCESS_COARSE_LOCATION] =
            PermissionDescription("定位权限", LOCATION_NOTE)

        permissionInfos[Manifest.permission.READ_PHONE_STATE] =
            PermissionDescription("手机/电话权限", PHONE_NOTE)

        permissionInfos[Manifest.permission.READ_CONTACTS] =
            PermissionDescription("通讯录权限", CONTACTS_NOTE)
        permissionInfos[Manifest.permission.WRITE_CONTACTS] =
            PermissionDescription("通讯录权限", CONTACTS_NOTE)
        permissionInfos[Manifest.permission.GET_ACCOUNTS] =
            PermissionDescription("通讯录权限", CONTACTS_NOTE)

        permissionInfos[Manifest.permission.CAMERA] = PermissionDescription("相机权限", CAMERA_NOTE)

        permissionInfos[Manifest.permission.RECORD_AUDIO] =
            PermissionDescription("麦克风权限", MICROPHONE_NOTE)

        cancelStyle = ButtonStyle("取消", Color.parseColor("#333333"), R.drawable.bg_round_16)

        confirmStyle = ButtonStyle("开启", Color.WHITE, R.drawable.bg_round_16_yellow)
    }

    /**
     * name is matched by plain string equality when grouping, so entries meant to merge need
     * identical text.
     */
    class PermissionDescription(val name: String, val desc: String)

    /**
     * textColor is an ARGB color and backgroundRes a drawable resource id, passed to setTextColor
     * and setBackgroundResource.
     */
    class ButtonStyle(
        val name: String,
        @ColorInt
        val textColor: Int,
        val backgroundRes: Int
    )

}

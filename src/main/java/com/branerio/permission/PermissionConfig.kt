package com.branerio.permission

import android.Manifest
import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Global mutable settings that PermissionDialogHelper reads when it builds a dialog, so changes
 * apply to dialogs shown afterwards.
 */
object PermissionConfig {
    var dialogTitle: String = "\"示例应用\"需要获取以下权限为您提供更好的体验"
    var confirmStyle: ButtonStyle
    var cancelStyle: ButtonStyle
    var handler: PermissionRequester = SpPermissionRecorder()
    var permissionInfos = mutableMapOf<String, PermissionInfo2>()
    private const val PERMISSION_NOTE_1 = "用于应用信息的存储和读取，缓存图片和视频，降低流量消耗"
    private const val PERMISSION_NOTE_2 = "为了向您更加精准的推荐车源和车商等内容，我们需要通过GPS，基站等方式获取您当前所在的位置信息"
    private const val PERMISSION_NOTE_3 = "校验IMEI，MEID和IMSI码，为保证您正常，安全的使用APP，防止信息被盗"
    private const val PERMISSION_NOTE_4 = "方便快速的邀请好友赚取积分"
    private const val PERMISSION_NOTE_5 = "用于快速拍摄、扫描获取对应业务信息"
    private const val PERMISSION_NOTE_6 = "方便您发送语音及拍摄视频"

    /**
     * Related permissions share one PermissionInfo2 name, so the dialog lists the group once. For
     * example, requesting both storage permissions shows a single storage row.
     */
    init {
        permissionInfos[Manifest.permission.WRITE_EXTERNAL_STORAGE] =
            PermissionInfo2("存储权限", PERMISSION_NOTE_1)
        permissionInfos[Manifest.permission.READ_EXTERNAL_STORAGE] =
            PermissionInfo2("存储权限", PERMISSION_NOTE_1)

        permissionInfos[Manifest.permission.ACCESS_FINE_LOCATION] =
            PermissionInfo2("定位权限", PERMISSION_NOTE_2)
        permissionInfos[Manifest.permission.ACCESS_COARSE_LOCATION] =
            PermissionInfo2("定位权限", PERMISSION_NOTE_2)

        permissionInfos[Manifest.permission.READ_PHONE_STATE] =
            PermissionInfo2("手机/电话权限", PERMISSION_NOTE_3)

        permissionInfos[Manifest.permission.READ_CONTACTS] =
            PermissionInfo2("通讯录权限", PERMISSION_NOTE_4)
        permissionInfos[Manifest.permission.WRITE_CONTACTS] =
            PermissionInfo2("通讯录权限", PERMISSION_NOTE_4)
        permissionInfos[Manifest.permission.GET_ACCOUNTS] =
            PermissionInfo2("通讯录权限", PERMISSION_NOTE_4)

        permissionInfos[Manifest.permission.CAMERA] = PermissionInfo2("相机权限", PERMISSION_NOTE_5)

        permissionInfos[Manifest.permission.RECORD_AUDIO] =
            PermissionInfo2("麦克风权限", PERMISSION_NOTE_6)

        // The button styles have no initializer, so they must be assigned in this init block. The
        // notes used above are compile-time constants, so declaring them later is fine.
        cancelStyle = ButtonStyle("取消", Color.parseColor("#333333"), R.drawable.bg_round_16)

        confirmStyle = ButtonStyle("开启", Color.WHITE, R.drawable.bg_round_16_yellow)
    }

    class PermissionInfo2(val name: String, val desc: String)

    class ButtonStyle(
        val name: String,
        @ColorInt
        val textColor: Int,
        val backgroundRes: Int
    )

}

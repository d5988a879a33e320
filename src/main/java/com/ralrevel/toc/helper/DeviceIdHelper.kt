/*
 * Produces a device identifier that stays the same across calls: getDeviceId answers from an
 * in-memory cache, then from two keys read through SpUtils. Only when none of these holds a usable
 * value does it build a new one with generateDeviceId and store it. generateDeviceId derives a
 * name-based UUID from ANDROID_ID or, failing that, from the telephony device ID. Otherwise it
 * falls back to a random UUID. The cache field is shared state, and it is only touched inside the
 * synchronized getDeviceId.
 */
package com.ralrevel.toc.helper

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.extensions.isNotEmptyText
import com.privetor.util.SpUtils
import java.util.UUID

/**
 * 设备唯一ID生成工具类
 */
object DeviceIdHelper {
    
    /**
     * 兼容已登录的老版本用户
     */
    @Deprecated(message = "兼容已登录的老版本用户", replaceWith = ReplaceWith("DEVICES_ID_KEY"))
    private const val DEVICE_ID_KEY = "che300_c2c_device_id_key"
    private const val FALLBACK_ID_PREFIX = "android_c2c_"

    private const val DEVICES_ID_KEY = "deviceId"
    
    /**
     * 判断ID是否有效（不为空且不全是0）
     */
    private fun isValidId(id: String?): Boolean {
        // This returns false for whatever isNotEmptyText rejects, and the id!! below relies on
        // this check having already ruled out null.
        if(!id.isNotEmptyText()) return false
        // An ID made only of zeros, such as "0000", shrinks to "" and is invalid, while "a0b0"
        // keeps "ab" and is valid.
        val temp = id!!.replace("0","")
        return temp.isNotEmptyText()
    }

    // 内存缓存，避免重复读取SP
    private var cachedDeviceId: String? = null
    
    /**
     * 获取设备唯一ID，如果不存在则生成并保存
     * 优化：先从内存缓存读取，避免重复读取SP
     */
    @JvmStatic
    @Synchronized
    fun getDeviceId(context: Context): String {
        // 先检查内存缓存
        if (isValidId(cachedDeviceId)) {
            return cachedDeviceId!!
        }
        
        // 从SP读取
        cachedDeviceId = SpUtils.getString(context, DEVICES_ID_KEY)
        // DEVICES_ID_KEY is consulted before the older DEVICE_ID_KEY, so when both hold a valid
        // value the first one wins.
        if (isValidId(cachedDeviceId)) {
            return cachedDeviceId!!
        }
        
        cachedDeviceId = SpUtils.getString(context, DEVICE_ID_KEY)
        if (isValidId(cachedDeviceId)) {
            return cachedDeviceId!!
        }
        // 生成新的设备ID
        val newDeviceId = FALLBACK_ID_PREFIX + generateDeviceId(context)
        cachedDeviceId = newDeviceId
        // The new ID is written under DEVICE_ID_KEY, so after the in-memory cache is lost, a later
        // call finds it in the second stored lookup.
        SpUtils.putString(context, DEVICE_ID_KEY, newDeviceId)
        
        return newDeviceId
    }
    
    /**
     * 生成设备唯一ID
     * 使用 ANDROID_ID 生成 UUID，否则尝试设备 IMEI，都无法获取则使用随机UUID
     */
    @SuppressLint("HardwareIds")
    private fun generateDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // A null ANDROID_ID, or one equal to this fixed value, is not used. nameUUIDFromBytes
        // gives the same UUID every time for the same bytes, unlike the randomUUID fallbacks.
        val uuid = if (androidId != null && androidId != "9774d56d682e549c") {
            // 使用 ANDROID_ID 生成稳定的 UUID
            UUID.nameUUIDFromBytes(androidId.toByteArray())
        } else {
            // 检查权限后尝试获取设备 IMEI 作为唯一 ID
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val deviceId = telephonyManager.deviceId
                if (deviceId.isNotEmptyText()) {
                    UUID.nameUUIDFromBytes(deviceId.toByteArray())
                } else {
                    // Random fallbacks differ on every call, so only the stored copy keeps such an
                    // ID stable.
                    UUID.randomUUID()
                }
            } else {
                // 无权限，使用随机 UUID
                UUID.randomUUID()
            }
        }

        return uuid.toString()
    }
}

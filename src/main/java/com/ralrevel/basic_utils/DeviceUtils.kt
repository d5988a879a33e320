/*
 * Gathers device facts: a stored per-install identifier, hardware and telephony IDs, a carrier
 * code, OS and manufacturer strings, screen size and orientation, and dp/px conversion.
 * getUniqueDeviceId is the only method with state. It reads a value from SharedPrefs, and only
 * when that value is missing or invalid does it build a new one through generateDeviceUuid, which
 * starts from getAndroidId. The telephony lookups catch exceptions and return a default or an
 * empty string. The screen methods read metrics fresh on every call, and nothing is cached.
 */
package com.ralrevel.basic_utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import java.util.UUID

object DeviceUtils {

    /**
     * SharedPrefs key under which the generated identifier is kept, so later calls return the same
     * value.
     */
    private const val deviceIdKey = "device_id_key"

    /**
     * Accepts an id only if it is non-blank and has some character other than '0'; for example,
     * "0000" becomes empty once the zeros are removed and is rejected.
     */
    private fun isValidDeviceId(deviceId: String?) =
            !deviceId.isNullOrBlank() && deviceId.replace("0", "").isNotBlank()

    /**
     * 获取设备的uuid
     */
    @JvmStatic
    fun getUniqueDeviceId(context: Context, salt: String? = ""): String {
        val disk = with(SharedPrefs) { context.getStringSP(deviceIdKey, "") }
        // A stored id wins over generation, so the salt only counts the first time; later calls
        // with a different salt still return the stored value.
        if (isValidDeviceId(disk)) {
            return "$disk"
        }
        // The salt is prefixed to the UUID text; for example, salt "a" gives "a" followed by the
        // 36-character UUID.
        val id = "$salt${generateDeviceUuid(context)}"
        with(SharedPrefs) { context.putStringSP(deviceIdKey, id) }
        return id
    }

    /**
     * 获取设备的uuid
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun generateDeviceUuid(context: Context): String = getAndroidId(context).let { g ->
        if (g != "9774d56d682e549c") {
            // nameUUIDFromBytes hashes the Android ID into a name-based UUID, so the same Android
            // ID always yields the same UUID.
            UUID.nameUUIDFromBytes(g.toByteArray())
        } else {
            // For the one excluded Android ID value, falls back to the telephony device ID when
            // READ_PHONE_STATE is granted; otherwise it uses a random UUID that differs on each
            // generation.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let {
                    val deviceId = it.deviceId
                    if (deviceId != null && deviceId.isNotEmpty()) {
                        UUID.nameUUIDFromBytes(deviceId.toByteArray())
                    } else {
                        UUID.randomUUID()
                    }
                }
            } else {
                UUID.randomUUID()
            }
        }
    }.toString()

    /**
     * 获取 AndroidId
     */
    @JvmStatic
    fun getAndroidId(context: Context): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let {
            // Any exception on this path yields an empty string instead of propagating.
            Settings.Secure.getString(context.contentResolver, "android_id")
        }
    } catch (e: Exception) {
        ""
    }

    /**
     * 获取手机sim卡的运营商信息
     *
     * return 46000 //中国移动
     * return 46003 //中国电信
     * return 46001 //中国联通
     */
    @JvmStatic
    fun getMobileOperator(context: Context): String? {
        val default = "46000"
        return try {
            val operator =
                (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                        .simOperator
            // Collapses several SIM operator codes into the three codes listed above; for example,
            // "46007" returns "46000" and "46011" returns "46003", while a null or unknown code,
            // or a failure, returns "46000".
            when {
                operator == null -> default
                operator == "46000" || operator == "46002" || operator == "46007" || operator == "46004" -> default
                operator == "46001" || operator == "46006" || operator == "46009" -> "46001"
                operator == "46003" || operator == "46005" || operator == "46011" -> "46003"
                else -> default
            }
        } catch (e: Exception) {
            default
        }
    }

    /**
     * 获取IMEI
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getImei(context: Context): String = try {
        var imei = ""
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The IMEI is read only on API 26 and above with READ_PHONE_STATE granted; otherwise, or
        // on any exception, the result is an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = tm.imei
        }
        imei
    } catch (e: Exception) {
        ""
    }

    /**
     *设备型号
     */
    @JvmStatic
    fun getDevice(): String = Build.DEVICE

    /**
     * 获取系统版本
     */
    @JvmStatic
    fun getOsVersion(): String {
        return android.os.Build.VERSION.RELEASE
    }

    /**
     * 获取手机厂商
     */
    @JvmStatic
    fun getManufacturer(): String {
        return android.os.Build.MANUFACTURER
    }

    /**
     * 获取屏幕宽度
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        val displaysMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            displaysMetrics
        )
        return displaysMetrics.widthPixels
    }

    /**
     * 获取屏幕的真实高度（API 17 以下为显示区域高度）
     */
    @JvmStatic
    fun getScreenHeight(context: Activity): Int {
        val dm = DisplayMetrics()
        val display = context.windowManager.defaultDisplay
        // Below API 17 only getMetrics is used, which reports the app's display area; from API 17
        // getRealMetrics reports the full physical height, system bars included.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getMetrics(dm);
        } else {
            display.getRealMetrics(dm);
        }
        return dm.heightPixels
    }

    /**
     * 获取默认显示区域的高度
     */
    @JvmStatic
    fun getDisplayHeight(context: Activity): Int {
        val dm = DisplayMetrics()
        val display = context.windowManager.defaultDisplay
        // getMetrics gives the area available to the app, so this can be smaller than
        // getScreenHeight.
        display.getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * @param context context
     * @return 判断手机的朝向
     */
    @JvmStatic
    fun isPortrait(context: Context): Boolean {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * 设置屏幕方向
     */
    @JvmStatic
    fun setScreenOrientation(activity: Activity, isPortrait: Boolean) {
        if (isPortrait) {
            //1 竖屏
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            //0 横屏
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }


    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        // Scales by display density without rounding; at density 2.75, 10dp becomes 27.5px.
        return dp * getDisplayMetrics(context).density
    }

    @JvmStatic
    fun dpToPxInt(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, truncated to 28.
        return (dp * getDisplayMetrics(context).density + 0.5f).toInt()
    }

    @JvmStatic
    fun pxToDp(context: Context, px: Float): Int {
        // Divides by density and rounds the same way: 100px at density 2.75 gives 36.36 + 0.5,
        // truncated to 36.
        return (px / getDisplayMetrics(context).density + 0.5f).toInt()
    }

    /**
     * Builds new metrics from the window manager's default display on each call.
     */
    private fun getDisplayMetrics(context: Context) = DisplayMetrics().apply {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            this
        )
    }

    /**
     * 获取屏幕dpi
     */
    @JvmStatic
    fun getDensityDpi(context: Context): Int {
        val resources = context.resources
        // Reads density from the context's resources rather than from the window manager that the
        // conversions use.
        val dm = resources.displayMetrics
        return dm.densityDpi
    }

}

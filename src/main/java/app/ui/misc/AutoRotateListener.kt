/*
 * Sorts raw sensor angles into buckets of 0, 90, 180 or 270 and, when the bucket changes while
 * system auto-rotate is on, hands the orientation back to the system. Angles that fall between
 * buckets keep the previous bucket.
 */
package app.ui.misc

import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.OrientationEventListener
import com.privetor.activity.BaseActivity

/**
 * 监听设备方向变化：系统开启自动旋转时，方向改变后将屏幕方向恢复为未指定
 */
class AutoRotateListener(private val activity: BaseActivity?) : OrientationEventListener(activity) {

    private var lastOrientation = -1

    override fun onOrientationChanged(orientation: Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val preOrientation: Int = lastOrientation

        // UNKNOWN, reported when the device lies flat, resets the bucket to -1, so the next valid
        // reading always counts as a change.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            lastOrientation = -1
            return
        } else if (orientation !in 10..350) {
            lastOrientation = 0// 0度
        } else if (81 <= orientation && 99 >= orientation) {
            lastOrientation = 90// 90度
        } else if (171 <= orientation && 189 >= orientation) {
            lastOrientation = 180//180
        } else if (261 <= orientation && 279 >= orientation) {
            lastOrientation = 270//270
        }
        try {
            //判断系统是否开启自动旋转
            val autoRotateOff = Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION) == 0
            if (autoRotateOff) {
                return
            }
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        if (preOrientation != lastOrientation) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

    }

}

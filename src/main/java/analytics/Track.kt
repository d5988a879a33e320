/*
 * Facade that filters tracking calls and forwards them to a tracker chosen by mode. The tracker is
 * built from the current mode on first use and then cached, so setMode only has effect if it is
 * called before any log or param call. Params from addParam, addJson or addJsonObject go into that
 * cached tracker's map, so add them before the logEvent they belong to. Every log call is skipped
 * while AppPrefs.isAppFirstIn() returns true.
 */
package analytics

import android.util.Log
import com.ralrevel.toc.helper.AppPrefs
import org.json.JSONException
import org.json.JSONObject

class Track @JvmOverloads constructor(private var mode: Int = MODE_ZHUGE) : EventSink {
    /**
     * tracker
     */
    private var tracker: BaseTracker? = null

    private fun createTracker(): BaseTracker {
        // Any mode other than the two constants falls back to the Zhuge tracker.
        return when (mode) {
            MODE_ZHUGE -> ZhugeTracker()
            MODE_SILENT -> SilentTracker()
            else -> ZhugeTracker()
        }
    }

    // Creates the tracker lazily on first use
    private fun getTracker(): BaseTracker {
        if (tracker == null) {
            tracker = createTracker()
        }
        return tracker!!
    }

    /**
     * logEvent, 普通事件
     */
    override fun logEvent(event: String?) {
        // A null or empty event name is logged as an error and is not sent.
        if (event.isNullOrEmpty()) {
            Log.e(TAG, "Track Name Is Empty")
            return
        }
        if (AppPrefs.isAppFirstIn()) {
            return
        }
        getTracker().logEvent(event)
    }

    /**
     * logScreen, 打开页面
     */
    override fun logScreen(screen: String?) {
        if (AppPrefs.isAppFirstIn()) {
            return
        }
        getTracker().logScreen(screen)
    }

    /**
     * logProperties, 属性更新
     */
    override fun logProperties(properties: String?) {
        if (AppPrefs.isAppFirstIn()) {
            return
        }
        getTracker().logProperties(properties)
    }

    /**
     * addJson, json params
     * @return track
     */
    fun addJson(json: String?): Track {
        try {
            // A null string returns early, and malformed JSON is caught and ignored, so nothing is
            // added.
            val jsonObject = JSONObject(json ?: return this)
            jsonObject.keys().forEach {
                val next = it.toString()
                // Each top-level key is added with its value as a string, or an empty string if
                // the value is missing.
                getTracker().addParam(next, jsonObject.optString(next, ""))
            }
        } catch (e: JSONException) {
        }
        return this
    }

    /**
     * addParam 各类属性
     * @return track
     */
    override fun addParam(key: String?, value: String?): Track {
        // Unlike the base tracker, this rejects an empty key as well as a null one.
        if (key.isNullOrEmpty()) {
            Log.e(TAG, "Track Key Is Empty")
            return this
        }
        getTracker().addParam(key, value)
        return this
    }

    /**
     * addJsonObject
     * @return track
     */
    fun addJsonObject(obj: JSONObject?): Track {
        if (obj == null) {
            return this
        }
        obj.keys().forEach {
            val next = it.toString()
            getTracker().addParam(next, obj.optString(next, ""))
        }
        return this
    }

    /**
     * setMode
     * @param mode 类型
     */
    fun setMode(mode: Int): Track {
        this.mode = mode
        return this
    }

    companion object {
        private const val TAG = "Track"
        /**
         * MODE_ZHUGE 诸葛
         */
        const val MODE_ZHUGE = 0x01

        /**
         * MODE_SILENT 静默channel
         */
        const val MODE_SILENT = 0x02
    }

}

/*
 * Keeps the app's small persisted settings behind named accessors, grouped into nested objects by
 * feature: one-time flags, daily counters, list filter selections and the push preference. Most
 * accessors go through PrefUtil with the application instance as context, so the application must
 * exist before they are called. The two counters instead use SpUtils with a caller-supplied
 * context. AssessResultCounter and PayDialogCounter store the last day seen as a "yyyy-MM-dd"
 * string and zero their counts when today's string differs; every count read checks the day first.
 * PushPrefs uses its own SharedPreferences file rather than PrefUtil.
 */
package com.ralrevel.toc.helper

import android.content.Context
import app.extensions.PrefUtil
import com.privetor.util.JsonUtil
import com.privetor.util.SpUtils
import com.ralrevel.adv_filter.data.Condition
import com.privetor.application.Car300Application
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date

object AppPrefs {
    const val hadShowPrivacyKeyPrefix = "hadshow_find_usecar_privacy_"

    /**
     * Both guide keys live in the "NewbieGuide" preference file through PrefUtil's file variants,
     * not in the default store.
     */
    const val guideMyVideoKey = "guide_my_video"

    const val guidePostVideoKey = "guide_post_video"

    private const val videoDialogKey = "video_dialog"

    /**
     * app 是否首次打开
     */
    private const val appFirstInKey = "app_first_in"

    /**
     * 当天评估结果 次数
     */
    private const val assessResultDayCountKey = "assess_result_day_count_new"

    /**
     * 评估结果按天区分
     */
    private const val assessResultDayKey = "assess_result_day"

    /**
     * Counts assessment results per calendar day, as formatted in the device's default time zone
     * and locale.
     */
    object AssessResultCounter {
        private const val assessBannerKey = "key_assess_banner"

        @JvmStatic
        fun getTodayAssessCount(context: Context?): Int {
            val todayStr = SimpleDateFormat("yyyy-MM-dd").format(Date())
            val lastDay = SpUtils.getString(context, assessResultDayKey)
            // On first use the stored day is missing, so it also takes this branch. For example,
            // if the stored day is yesterday with count 5, this writes 0 and today's date and
            // returns 0.
            return if (todayStr != lastDay) {         //日期不同，计数重置
                SpUtils.putInt(context, assessResultDayCountKey, 0)
                SpUtils.putString(context, assessResultDayKey, todayStr)
                0
            } else {
                SpUtils.getIntOrDefault(context, assessResultDayCountKey, 0)
            }
        }

        /**
         * Stores -1, not 0. Later that same day getTodayAssessCount returns -1, and the next
         * increment brings it to 0. Once the day changes, it is replaced by 0.
         */
        @JvmStatic
        fun resetAssessCount(context: Context?) {
            SpUtils.putInt(context, assessResultDayCountKey, -1)
        }

        /**
         * Reads through getTodayAssessCount so a day rollover resets first; yesterday's 5 becomes
         * 0, and 1 is stored.
         */
        @JvmStatic
        fun incrementAssessCount(context: Context?) {
            SpUtils.putInt(context, assessResultDayCountKey, getTodayAssessCount(context) + 1)
        }
    }

    /**
     * True until clearAppFirstIn stores false.
     */
    @JvmStatic
    fun isAppFirstIn(): Boolean {
        return PrefUtil.getBoolean(Car300Application.getInstance(), appFirstInKey, true)
    }

    /**
     * Read from the "NewbieGuide" file; when the key is missing, the default comes from
     * PrefUtil.getIntFromFile.
     */
    @JvmStatic
    fun getGuideMyVideoStatus(): Int {
        return PrefUtil.getIntFromFile(Car300Application.getInstance(), "NewbieGuide", guideMyVideoKey)
    }

    /**
     * 用户报告来源标识
     */
    @JvmStatic
    var reportSource: Int
    get() = PrefUtil.getInt(Car300Application.getInstance(), "key_report_source")
    set(value) {
        PrefUtil.putInt(Car300Application.getInstance(), "key_report_source", value)
    }

    /**
     * False until setVideoDialogShown stores true.
     */
    fun isVideoDialogShown(): Boolean {
        return PrefUtil.getBoolean(Car300Application.getInstance(), videoDialogKey, false)
    }

    fun clearAppFirstIn() {
        PrefUtil.putBoolean(Car300Application.getInstance(), appFirstInKey, false)
    }

    /**
     * Stores 1 under the post-video key in the "NewbieGuide" file; this object has no getter for
     * that key.
     */
    fun setGuidePostVideoShown() {
        PrefUtil.putIntToFile(Car300Application.getInstance(), "NewbieGuide", guidePostVideoKey, 1)
    }

    fun setVideoDialogShown() {
        PrefUtil.putBoolean(Car300Application.getInstance(), videoDialogKey, true)

    }


    /**
     * Counts how many times a pay dialog of each business type was shown today. Each type has its
     * own key, made by appending the type to the prefix, so type "A" uses "pay_dialog_showtimesA".
     * One shared date key tracks the day for all types.
     */
    object PayDialogCounter {
        private const val showDateKey = "pay_dialog_show_date"
        private const val showTimesKeyPrefix = "pay_dialog_showtimes"

        @JvmStatic
        fun incrementShowTimes(context: Context, type: String) {
            // getShowTimes runs the daily reset first, so the first increment on a new day stores
            // 1.
            val showTimes = getShowTimes(context, type)
            SpUtils.putInt(context, showTimesKeyPrefix + type, showTimes + 1)
        }

        @JvmStatic
        fun resetShowTimes(context: Context) {
            // Only types listed by PayCancelDialogHelper.getBusinessTypes are zeroed; counts for
            // any other type keep their values across days.
            val showTypes = PayCancelDialogHelper.getBusinessTypes()
            for (t in showTypes) {
                SpUtils.putInt(context, showTimesKeyPrefix + t, 0)
            }
        }

        // 获取当天 type 的弹窗展示次数
        @JvmStatic
        fun getShowTimes(context: Context, type: String): Int {
            val todayStr = SimpleDateFormat("yyyy-MM-dd").format(Date())
            val lastDay = SpUtils.getString(context, showDateKey)
            if (todayStr != lastDay) {    //过零点时重置
                // All listed types are zeroed together, not just the requested one, because the
                // single shared date key moves to today for all of them.
                resetShowTimes(context)
                SpUtils.putString(context, showDateKey, todayStr)
            }
            return SpUtils.getIntOrDefault(context, showTimesKeyPrefix + type, 0)
        }

    }

    /**
     * 首页左上角的城市名字
     */
    object HomeCityStore {
        fun getCityName(): String? {
            return PrefUtil.getString(Car300Application.getInstance(), "HomeLeftTopCityName")
        }

        fun setCityName(cityName: String?) {
            PrefUtil.putString(Car300Application.getInstance(), "HomeLeftTopCityName", cityName)
        }
    }

    object CarListFilterStore {
        private const val filterKey = "car_list_filter"

        /**
         * Stored as a JSON list. When parsing yields null or something other than an ArrayList, a
         * new empty list is returned, so callers always get a non-null list.
         */
        fun getConditions(): ArrayList<Condition> {
            return JsonUtil.parseList(PrefUtil.getString(Car300Application.getInstance(), filterKey), object : TypeToken<ArrayList<Condition>>() {}) as? ArrayList<Condition>
                    ?: ArrayList()
        }

        /**
         * Replaces the whole stored list with the JSON of value.
         */
        fun setConditions(value: ArrayList<Condition>) {
            PrefUtil.putString(Car300Application.getInstance(), filterKey, JsonUtil.listToJson(value))
        }
    }

    /**
     * 是否被点击关闭
     */
    object ClickClosedFlag {
        /**
         * The key text is fixed here. Changing it leaves earlier stored clicks unread, so
         * isClicked returns false again until markClicked runs.
         */
        private var clickedKey = "key_clickclosed1.3.1.18"

        @JvmStatic
        fun isClicked(): Boolean {
            return PrefUtil.getBoolean(Car300Application.getInstance(), clickedKey, false)
        }

        @JvmStatic
        fun markClicked() {
            PrefUtil.putBoolean(Car300Application.getInstance(), clickedKey, true)
        }

        /**
         * Returns the same key string that isClicked and markClicked use.
         */
        fun getClickedKey() = clickedKey
    }

    /**
     * Stores list selections as strings; each getter turns a missing value (null from PrefUtil)
     * into "".
     */
    object SelectionPrefs {
        private const val proTypeKey = "sp_key_pro_type"
        private const val clickedXyKey = "sp_key_is_clicked_xy"

        private const val oilTypeKey = "sp_key_oil_type"
        private const val sortTypeKey = "sp_key_sort_type"

        @JvmStatic
        fun getProType(): String {
            return PrefUtil.getString(Car300Application.getInstance(), proTypeKey) ?: ""
        }

        @JvmStatic
        fun setProType(value: String) {
            PrefUtil.putString(Car300Application.getInstance(), proTypeKey, value)
        }

        /**
         * False until markClickedXy stores true.
         */
        @JvmStatic
        fun isClickedXy(): Boolean {
            return PrefUtil.getBoolean(Car300Application.getInstance(), clickedXyKey, false)
        }

        @JvmStatic
        fun markClickedXy() {
            PrefUtil.putBoolean(Car300Application.getInstance(), clickedXyKey, true)
        }

        @JvmStatic
        fun getOilType(): String {
            return PrefUtil.getString(Car300Application.getInstance(), oilTypeKey) ?: ""
        }

        @JvmStatic
        fun setOilType(value: String) {
            PrefUtil.putString(Car300Application.getInstance(), oilTypeKey, value)
        }

        @JvmStatic
        fun getSortType(): String {
            return PrefUtil.getString(Car300Application.getInstance(), sortTypeKey) ?: ""
        }

        @JvmStatic
        fun setSortType(value: String) {
            PrefUtil.putString(Car300Application.getInstance(), sortTypeKey, value)
        }
    }

    object PushPrefs {
        /**
         * A separate preferences file, opened on first access. Car300Application.getInstance() must be
         * ready by then.
         */
        private val sharedPrefs by lazy {
            Car300Application.getInstance().getSharedPreferences(
                "car300_h5_cache_file",
                Context.MODE_PRIVATE
            )
        }

        private const val pushKey = "key_personalized_push"
        private const val trueValue = "true"
        private const val falseValue = "false"

        /**
         * apply() updates the in-memory value at once and writes to disk in the background.
         */
        private fun setPersonalizedPush() {
            sharedPrefs.edit().putString(pushKey, trueValue).apply()
        }

        @JvmStatic
        fun ensurePersonalizedPush() {
            // Writes "true" only when the key is missing or empty; a stored "false" is left as is.
            if ((sharedPrefs.getString(pushKey, "") ?: "").isEmpty()) {
                setPersonalizedPush()
            }
        }

        fun isPersonalizedPush(): Boolean {
            // A missing key counts as enabled; any stored value other than exactly "true" reads as
            // disabled.
            return (sharedPrefs.getString(pushKey, trueValue) == trueValue)
        }
    }

    /**
     * Four one-time flags, each false until its setter stores true; nothing in this object clears
     * them.
     */
    object UserCenterPrefs {
        private const val userCenterPopKey = "home_user_center_pop_first_show"
        private const val homeAssessTipKey = "home_assess_tip"

        private const val commentsKey = "key_comments"

        private const val jifenKey = "key_jifen"

        @JvmStatic
        fun isHomeAssessTipShown(): Boolean {
            return PrefUtil.getBoolean(Car300Application.getInstance(), homeAssessTipKey, false)
        }

        @JvmStatic
        fun setHomeAssessTipShown() {
            PrefUtil.putBoolean(Car300Application.getInstance(), homeAssessTipKey, true)
        }

        @JvmStatic
        fun isCommentsShown(): Boolean {
            return PrefUtil.getBoolean(Car300Application.getInstance(), commentsKey, false)
        }

        @JvmStatic
        fun setCommentsShown() {
            PrefUtil.putBoolean(Car300Application.getInstance(), commentsKey, true)
        }

        @JvmStatic
        fun isJifenShown(): Boolean {
            return PrefUtil.getBoolean(Car300Application.getInstance(), jifenKey, false)
        }

        @JvmStatic
        fun setJifenShown() {
            PrefUtil.putBoolean(Car300Application.getInstance(), jifenKey, true)
        }

        @JvmStatic
        fun isUserCenterPopShown(): Boolean {
            return PrefUtil.getBoolean(Car300Application.getInstance(), userCenterPopKey, false)
        }

        @JvmStatic
        fun setUserCenterPopShown() {
            PrefUtil.putBoolean(Car300Application.getInstance(), userCenterPopKey, true)
        }
    }

}

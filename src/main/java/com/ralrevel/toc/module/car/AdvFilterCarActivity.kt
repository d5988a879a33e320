/*
 * Hosts an AdvFilter fragment in one of three modes, chosen by an intent int: a search that shows
 * a count of matching cars, a new subscription, or an edit of an existing subscription. initData
 * reads the extras and builds the filter, whose listener recomputes the count on every condition
 * change. It then gives the bottom button its title, text and click action for the current mode.
 * In search mode the button returns the conditions as the activity result. In the subscribe modes
 * it validates the conditions, reports them to Track, calls SubscriptionApi and finishes with
 * RESULT_OK on success. searchCondition is set once in initData and appended later by
 * addSearchConditionForBrand.
 */
package com.ralrevel.toc.module.car

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.widget.TextView
import app.extensions.hide
import app.extensions.isEmptyText
import analytics.Track
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.util.DialogBuilder
import com.privetor.util.JsonUtil
import com.ralrevel.adv_filter.AdvFilter
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.toValueMap
import com.ralrevel.adv_filter.data.Option
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.module.car.request.CarListRequester
import com.ralrevel.toc.module.subscribe.SubscriptionApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.android.synthetic.main.activity_adv_filter_car.*
import org.json.JSONObject

class AdvFilterCarActivity : NewBaseActivity() {

    companion object {
        const val KEY_PAGE_TYPE = "page_type"
        const val KEY_FILTER_LIST = "filter_list"

        // 高级筛选，展示符合条件的车源数量
        const val TYPE_SEARCH = 0

        // 新增订阅
        const val TYPE_SUBSCRIBE_NEW = 1

        // 修改订阅条件
        const val TYPE_SUBSCRIBE_EDIT = 2

        /**
         * Identifies the subscription that modifySubscribe sends to
         * SubscriptionApi.updateSubscription.
         */
        const val KEY_SUB_ID = "sub_id"

        /**
         * Returns true only when both "cities" and "ignore_cities" are present and the first city
         * parsed from "cities" shares an id with any ignored city. Any other city in "cities" is
         * never compared. For example, cities with first id 5 and ignore entries with ids 3 and 5
         * returns true. A null list or a missing condition returns false.
         */
        fun isCityConflict(theList: List<Condition>?): Boolean {
            val tagList = theList ?: return false
            val cityCondition = findConditionByKey(tagList, "cities")
            val ignoreCitiesCondition = findConditionByKey(tagList, "ignore_cities")
            if (cityCondition != null && ignoreCitiesCondition != null) {
                val citiesJson = cityCondition.pair.second as String?
                if (citiesJson.isNullOrEmpty()) return false
                val cities =JsonUtil.parseList(citiesJson, object : TypeToken<List<CityInfo>>() {})
                // An empty or unparseable cities list is reported to Bugly and counted as no
                // conflict.
                val targetCity = cities?.firstOrNull() as? CityInfo ?: run {
                    CrashReport.postCatchedException(IllegalStateException("城市Json解析出错 json = $citiesJson"))
                    return false
                }
                val ignoreCitiesJson = ignoreCitiesCondition.pair.second as String?
                val ignoreCitiesType = object : TypeToken<List<CityInfo>>() {
                }.type
                val ignoreCities: List<CityInfo> = Gson().fromJson(ignoreCitiesJson, ignoreCitiesType)
                ignoreCities.forEach { v ->
                    if(v.id ==targetCity.id ) return true
                }
                return false
            }
            return false
        }

        private fun findConditionByKey(tagList: List<Condition>, key: String): Condition? {
            return tagList.find { it.key == key }
        }
    }

    /**
     * Lazy, so the intent is read on first use. A missing extra gives 0, which is TYPE_SEARCH.
     */
    private val pageType: Int by lazy { intent.getIntExtra(KEY_PAGE_TYPE, 0) }

    private var subId: String? = null
    /**
     * Holds the "search_title" condition from the incoming list, captured only in search mode.
     */
    private var searchCondition: Condition? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_adv_filter_car
    }

    override fun initData() {

        icon1.setOnClickListener {
            finish()
        }

        subId = intent.getStringExtra(KEY_SUB_ID)
        val filterList: ArrayList<Condition>? = intent.getParcelableArrayListExtra(KEY_FILTER_LIST)

        // 搜索页面：记录搜索标题条件，并查询当前条件下的车源数量
        if (pageType == TYPE_SEARCH) {
            // The count is requested once with the incoming list, before the user changes
            // anything.
            searchCondition = filterList?.find { it.key == "search_title" }
            showSearchResult(filterList)
        }

        // The listener fires in every mode, but showSearchResult returns at once unless the page
        // is in search mode.
        val advFilter = AdvFilter(AdvFilterActions(this))
                .setFilterType("1")
                .setConditions(filterList)
                .setListener { tagList: List<Condition> -> showSearchResult(tagList) }

        if (pageType == TYPE_SUBSCRIBE_NEW || pageType == TYPE_SUBSCRIBE_EDIT) {
            icon2.hide()
        }

        // Replaces the filter's conditions with a single "cities" condition for the stored home
        // city, falling back to "全国". The option value is a JSON object holding the city_id and
        // prov_id that Data resolved from that name.
        icon2.setOnClickListener {
            val cityName = AppPrefs.HomeCityStore.getCityName() ?: "全国"
            val cityData = Data.getCityAndProvId(cityName)
            val cityId = cityData.attach
            val provId = cityData.main
            val condition = JSONObject()
                    .also {
                        it.put("city_id", cityId)
                        it.put("prov_id", provId)
                    }
                    .let {
                        Option("cities", it.toString(), cityName)
                    }
                    .let { mutableListOf(it) }
                    .let { Condition("cities", "city", it) }
                    .let { arrayListOf(it) }
            advFilter.updateConditions(condition)
        }

        advFilter.show(supportFragmentManager, R.id.fl_content)

        // Any page type other than 1 or 2 falls through to the search setup.
        when (pageType) {
            TYPE_SUBSCRIBE_NEW -> setupSubscribeHeader(advFilter)
            TYPE_SUBSCRIBE_EDIT -> setupModifySubscribe(advFilter)
            else -> setupAdvancedFilter(advFilter)
        }

    }

    /**
     * 新增订阅条件
     * @param tagList
     */
    private fun subscribeNew(tagList: List<Condition>?) {
        if (pageType != TYPE_SUBSCRIBE_NEW) return
        if (!checkConditions(tagList)) return

        // The loading state is cleared inside the API callback before the result is checked. A
        // failed add shows nothing here.
        dismissDialog()
        tagList?.let {
            SubscriptionApi.addSubscription(it) { isSuccess: Boolean ->
                hideLoading()
                if (isSuccess) {
                    val window: Dialog = DialogBuilder(this)
                            .setMessage("订阅成功，您可以在“个人中心-我的订阅”中查看订阅车源。")
                            .hideCancel()
                            .setMessageGravity(Gravity.CENTER)
                            .setSureText("我知道了")
                            .create()
                    // The result is set only once the user dismisses the success dialog.
                    window.setOnDismissListener {
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    }
                    window.show()
                }
            }
        }
    }

    /**
     *修改订阅条件
     */
    private fun modifySubscribe(tagList: List<Condition>?) {
        if (pageType != TYPE_SUBSCRIBE_EDIT) return
        if (!checkConditions(tagList)) {
            return
        }
        dismissDialog()
        SubscriptionApi.updateSubscription(this, subId, tagList) { newSubKey ->
            hideLoading()
            // An empty new key counts as failure, so the page stays open.
            if (isEmptyText(newSubKey)) return@updateSubscription
            showError("订阅条件已修改成功")

            // The activity finishes 1.5 s after the message is shown. tagList!! cannot fail here,
            // because checkConditions already rejected a null list.
            Handler().postDelayed({
                val intent = Intent()
                        .apply {
                            putExtra("newSubKey", newSubKey)
                            putParcelableArrayListExtra(KEY_FILTER_LIST, ArrayList(tagList!!))
                        }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, 1500L)
        }
    }

    /**
     * 设置订阅按钮的显示文本及其点击行为
     * @param advFilter
     */
    private fun setupSubscribeHeader(advFilter: AdvFilter) {
        findViewById<TextView>(R.id.title).text = "新增订阅"
        tv_filter.text = "立即订阅"
        tv_filter.setOnClickListener {
            // The conditions are read from the filter at the moment of the click, not cached.
            val tagList = advFilter.getResult()
            reportConditions(tagList, "订阅详情")
            subscribeNew(tagList)
        }
    }

    /**
     * 设置高级筛选按钮的显示文本及其点击行为
     * @param advFilter
     */
    private fun setupAdvancedFilter(advFilter: AdvFilter) {
        val advancedTitle = "高级筛选"
        findViewById<TextView>(R.id.title).text = advancedTitle
        // Placeholder text, shown until the first count response restyles the button.
        tv_filter.text = "筛选中..."
        tv_filter.setOnClickListener {
            val tagList = addSearchConditionForBrand(advFilter.getResult())

            // If the filter returns null, no result is set, and the activity still finishes with
            // the default RESULT_CANCELED.
            tagList?.let { conditions: List<Condition> ->
                Intent().apply {
                    putParcelableArrayListExtra(KEY_FILTER_LIST, ArrayList(conditions))
                    setResult(Activity.RESULT_OK, this)
                }
                AdvFilterActions.saveCondition("筛选类别", conditions, "高级页面进行筛选")
            }
            finish()
        }
    }

    /**
     *设置修改订阅按钮的显示文本及其点击行为
     *
     */
    private fun setupModifySubscribe(advFilter: AdvFilter) {
        findViewById<TextView>(R.id.title).text = "修改订阅条件"
        tv_filter.text = "确认修改"
        tv_filter.setOnClickListener {
            val tagList = advFilter.getResult()
            reportConditions(tagList, "修改订阅")
            modifySubscribe(tagList)
        }
    }

    /**
     *  订阅条件为空时,弹出提醒弹窗并返回false
     *  设置车城市和屏蔽城市出现重复时，提示搜索条件设置错误
     */
    private fun checkConditions(tagList: List<Condition>?): Boolean {
        // Both failing branches return false after showing their message. Callers rely on this to
        // guarantee a non-null, non-empty list afterwards.
        if (tagList == null || tagList.isEmpty()) {
            DialogBuilder(this)
                    .setMessage("请添加订阅条件")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create()
                    .show()
            return false
        } else if (isCityConflict(tagList)) {
            showError("车辆地区和屏蔽城市矛盾，请重新选择。")
            return false
        }
        return true
    }

    /**
     * 高级筛选：查询并展示符合条件的车源数量
     * @param tagList
     */
    private fun showSearchResult(tagList: List<Condition>?) {
        if (pageType != TYPE_SEARCH) {
            return
        }

        // On conflict the button is greyed out and made unclickable, and no count request is sent.
        if (isCityConflict(tagList)) {
            showError("车辆地区和屏蔽城市矛盾，请重新选择。")
            tv_filter.setBackgroundResource(R.color.text4)
            tv_filter.isClickable = false
            return
        }

        // The brand search condition is merged before conversion, so the count matches what the
        // button will return.
        val conditions = toValueMap(addSearchConditionForBrand(tagList))
        val theTV = tv_filter
        CarListRequester
                .fetchMixedCarCount(this, conditions) { json ->
                    val baseModel = BaseModel(json)
                    // When the status check fails, the button keeps its previous text and state.
                    if (!baseModel.trueStatus(this)) return@fetchMixedCarCount
                    val type = JsonUtil.getString(baseModel.data, "type")
                    val count = JsonUtil.getString(baseModel.data, "count")
                    // A count of "0" is checked before the type. A non-zero count with a type
                    // other than "local" or "near" leaves the button unchanged. For example, type
                    // "near" with count "12" shows "查看周边12条车源" at 15sp.
                    if (count == "0") {
                        theTV.textSize = 17f
                        tv_filter.setBackgroundResource(R.color.text4)
                        theTV.text = "暂无符合条件的车辆"
                        theTV.isClickable = false
                    } else if (type == "local") {
                        theTV.textSize = 17f
                        tv_filter.setBackgroundResource(R.color.orange)
                        theTV.text = "查看${count}条车源"
                        theTV.isClickable = true
                    } else if (type == "near") {
                        tv_filter.setBackgroundResource(R.color.orange)
                        theTV.textSize = 15f
                        theTV.text = "查看周边${count}条车源"
                        theTV.isClickable = true
                    }
                }

    }

    /**
     * 如果已选择品牌，则将searchCondition添加到筛选集合
     * @param tagList
     */
    private fun addSearchConditionForBrand(tagList: List<Condition>?): List<Condition>? {
        searchCondition?.let {
            // none returns false only for a non-null list that contains a "brand" condition. A
            // null list yields null and is skipped. The list is changed in place, and only when it
            // is a MutableList.
            if (tagList?.none { condition -> condition.key == "brand" } == false) {
                (tagList as? MutableList<Condition>)?.add(it)
            }
        }
        return tagList
    }


    /**
     * 以给定标签（tag）记录筛选条件
     * @param tagList
     * @param tag
     */
    private fun reportConditions(tagList: List<Condition>?, tag: String) {
        // A null or empty list logs no event.
        if (tagList.isNullOrEmpty()) return
        val track = Track()
        for (condition in tagList) {
            // Each condition becomes one parameter, keyed by its title, whose value is its option
            // names joined by commas. For example, options named A and B give "A,B".
            track.addParam(condition.title, condition.options.joinToString(separator = ",", transform = { op -> op.name }))
        }
        track.logEvent(tag)
    }
}

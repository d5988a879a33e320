/*
 * Lets the user narrow the car models returned for a VIN by marking configuration labels as
 * present (tap) or absent (long press), then confirm one model. loadModelDiffConfig fills
 * diffConfigs and modelInfos from the server, and every tap or long press edits includeConfig and
 * excludeConfig and then calls refreshMatchState. refreshMatchState recomputes each model's
 * isSelected flag, the match count and the labels still worth showing. Picking a model records the
 * choice with saveVinCollection and confirms it through handleVinResult. The comparison web page
 * can also return a result, which onActivityResult handles the same way.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.network.ApiClient
import app.event.Event
import app.net.HttpClient

import app.extensions.PrefUtil
import com.ralrevel.toc.helper.fromHtml

import app.extensions.fromJson

import app.extensions.getColorCompat

import app.extensions.getInt

import app.extensions.getString

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.show

import app.extensions.toJson


import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.caltevio.data.assess.AssessModelInfo
import com.privetor.data.vin.ModelDiffConfig
import com.privetor.data.vin.ModelDiffConfig.ModelInfo
import com.privetor.data.vin.VinResultInfo
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.JsonUtil
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_vin_select_model.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class VinSelectModelActivity : BaseActivity() {
    /**
     * Request code for the comparison web page; onActivityResult ignores results that carry any
     * other code.
     */
    private val resultRequestCode = 1000
    /**
     * Sent as the modelId of the diff-config request, and returned as-is by joinSelectedModelIds
     * while no label is marked.
     */
    private val models by lazy { getString("models", "") }
    private val orderId by lazy { getString("order_id", "") }
    private val vin by lazy { getString("vin", "") }
    /**
     * 0 by default; only the values 1, 2 and 3 take the pricing path that posts an AssessModelInfo
     * event, and any nonzero value sets isVinRecognition in the comparison URL.
     */
    private val fromDjCode by lazy { getInt("fromDj", 0) }
    /**
     * Special option meaning "the model has none of the listed configurations"; it is never put
     * into excludeConfig, and bindListeners keeps it alone in includeConfig when chosen.
     */
    private val emptyConfigLabel = "以上配置均无"

    //选中或互斥的配置
    private val includeConfig: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    //互斥配置
    private val excludeConfig: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    /**
     * Sent as the "type" parameter of saveVinCollection, so the server can tell whether the user
     * marked any label before picking a model.
     */
    private var typeCode = "1"  //点击配置后为 2
    private val modelAdapter by lazy {
        ModelListAdapter(this, modelInfos)
    }
    private val configAdapter: GenericListAdapter<String> by lazy {
        GenericListAdapter<String>(this)
                .setLayoutId(R.layout.item_model_select_config)
                .setItemBinder(object : ItemBinder<String> {
                    // Styles each label by its state, and inclusion is checked before exclusion.
                    // An included label gets the selected style, an excluded one gets white text
                    // on the unhave background, and any other label gets the normal style.
                    override fun convert(holder: HolderHelper, item: String) {
                        val tvConfig = holder.getView(com.caltevio.activity.R.id.tv_config) as TextView
                        tvConfig.text = item
                        val hasInclude = includeConfig.contains(item)
                        val hasExclude = excludeConfig.contains(item)
                        when {
                            (!hasInclude) -> when {
                                (hasExclude) -> {
                                    tvConfig.setTextColor(getColorCompat(R.color.white))
                                    tvConfig.setBackgroundResource(R.drawable.shape_model_config_unhave)
                                }
                                else -> {
                                    tvConfig.setTextColor(getColorCompat(R.color.gray_333333))
                                    tvConfig.setBackgroundResource(R.drawable.shape_model_config_normal)
                                }
                            }
                            else -> {
                                tvConfig.setTextColor(getColorCompat(R.color.yellow_ff6600))
                                tvConfig.setBackgroundResource(R.drawable.shape_model_config_selected)
                            }
                        }
                    }
                })
    }

    /**
     * Server-provided differing configurations, capped at 30 items; refreshMatchState restores the
     * grid to this list when nothing is marked.
     */
    private val diffConfigs = ArrayList<String>()
    private val modelInfos = ArrayList<ModelInfo>()
    /**
     * Preference flag that stays true until the long-press hint is confirmed once.
     */
    private val firstInKey = "vin_first_in"

    override fun finish() {
        // Each close, including back and the title-bar arrow, reports RESULT_OK to the caller, so
        // the caller cannot tell a confirmed model from a plain exit.
        setResult(Activity.RESULT_OK, Intent())
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == resultRequestCode && resultCode == RESULT_OK) {
            // The page must return a serialized VinResultInfo under "vinInfo"; without it nothing
            // happens and the activity stays open.
            data ?: return

            (data.getSerializableExtra("vinInfo") as VinResultInfo?)?.let {
                when {
                    // When the page flags isFromDj but fromDjCode is outside 1 to 3, nothing is
                    // posted, yet the activity still finishes below.
                    data.getBooleanExtra("isFromDj", false) -> {
                        //拿来定价
                        if (fromDjCode == 1 || fromDjCode == 2 || fromDjCode == 3) {
                            val event = AssessModelInfo(fromDjCode).copyModelData(it)
                            event.vin = vin
                            EventBus.getDefault().post(event)
                            setResult(Activity.RESULT_OK, Intent())
                        } //else do nothing
                    }
                    else -> {
                        startActivity<VinResultActivity>("vin" to vin,
                                "vinInfo" to it,
                                "order_id" to orderId,
                                "models" to models)
                        //刷新列表
                        EventBus.getDefault().post(Event.EventType.VIN_ORDER_LIST_REFRESH)
                    }
                }

                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_vin_select_model)
        setTitleBar("选择配置确定车型", R.drawable.left_arrow, 0)
        icon1.onClick { finish() }

        loadingDialog = LoadingDialog(this)

        SpannableString("无明显标配差异，试试对比详细配置 >").apply {
            // Colors characters 8 up to, but not including, 18 in blue, which marks the clickable
            // part of the hint.
            setSpan(ForegroundColorSpan(getColorCompat(R.color.blue_2a8cff)), 8, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }.also {
            tv_to_config_1.text = it
        }

        val toConfigListener = View.OnClickListener {
            EventTracker.trackSimpleEvent("车型识别对比配置", "来源", "选择车型页")
            // Builds the model ids for the comparison page from the current filter state; an empty
            // result stops the navigation with an error.
            val ids = joinSelectedModelIds()

            if (ids.isEmptyText()) {
                showError("请选择车型")
                return@OnClickListener
            }

            startActivityForResult<SimpleWebViewActivity>(
                    resultRequestCode,
                    "url" to
                            """${DataLoader.getServerURL()}/h5pages/H5pages/c_contrast?model_id=$ids&order_id=$orderId&vin=$vin&all_models=$models&hiddenTitleBar=${true}&isVinRecognition=${fromDjCode != 0}""")
        }

        tv_to_config.setOnClickListener(toConfigListener)
        tv_to_config_1.setOnClickListener(toConfigListener)

        tv_clean_config.setOnClickListener {
            // The clean button disables itself right away; refreshMatchState keeps it disabled
            // because both lists are now empty.
            it.isEnabled = false
            includeConfig.clear()
            excludeConfig.clear()
            refreshMatchState()
        }

        gv_config.adapter = configAdapter

        rv_model.adapter = modelAdapter

        // Nothing is requested when models is empty, which leaves both lists blank.
        loadModelDiffConfig(models)

        tv_dialog.onClick { showLongPressHint() }

        bindListeners()

        if (PrefUtil.getBoolean(this, firstInKey, true))
            showLongPressHint()

        val layoutParams = fl_config.layoutParams as LinearLayout.LayoutParams
        // Gives the label grid a fixed height of 204dp.
        layoutParams.height = dip(204)
    }

    private fun doNothing() {}

    /*获取差异配置*/
    private fun filterSelectableConfigs(list: ArrayList<String>, modelList: List<ModelInfo> = modelInfos): ArrayList<String> {
        val newList = when {
            // If the label is already present, the list is left untouched and diffConfigs is
            // returned.
            list.contains(emptyConfigLabel) -> diffConfigs
            else -> {
                val remaining = ArrayList<String>(list).apply {
                    removeAll(excludeConfig)
                }

                // 有车型不含剩余任何配置时，追加"以上配置均无"
                modelList.map {
                    it.parameters
                }.filter { allConfigs ->
                    allConfigs.filter {
                        remaining.contains(it)
                    }.isEmpty()
                }.let {
                    if (it.isNotEmpty())
                        list.add(emptyConfigLabel)
                }

                list
            }
        }

        return newList
    }

    /**
     * Recomputes the match from includeConfig and excludeConfig. The results are each model's
     * isSelected flag, the count in tv_tag, the comparison and clean buttons, and the labels shown
     * in the grid. Models whose parameters are null are skipped, so their isSelected flag is not
     * updated.
     */
    private fun refreshMatchState() {
        var numCount = 0

        modelInfos.forEach {
            it.parameters ?: return@forEach

            val model = ArrayList<String>(it.parameters)

            when {
                // A model matches the "none of the above" option when it shares no parameter with
                // the labels currently shown in the grid.
                includeConfig.contains(emptyConfigLabel) -> {   //  如果是以上配置均无
                    model.retainAll(configAdapter.items)   //取两者的交集配置
                    it.isSelected = model.isEmpty()

                    if (it.isSelected)
                        numCount++
                }
                else -> {
                    model.retainAll(excludeConfig) //取两者的交集配置

                    //判断该款车型是否只要包括的配置并且全都有
                    val isAllInclude = includeConfig.isNotEmpty() && it.parameters.containsAll(includeConfig) && model.isEmpty()

                    if (isAllInclude) {
                        numCount++
                        it.isSelected = isAllInclude
                        return@forEach
                    } else {
                        //当产品列表为空，并且互斥列表不为空是全都选中，选中互斥列表
                        val isAllExclude = excludeConfig.isNotEmpty() && includeConfig.isEmpty() && model.isEmpty()

                        it.isSelected = isAllInclude || isAllExclude

                        if (it.isSelected)
                            numCount++
                    }
                }
            }
        }

        // With nothing marked, every model and every diff label is shown again, and the count is
        // the full model list, whatever the flags computed above say.
        if (includeConfig.isEmpty() && excludeConfig.isEmpty()) {
            tv_clean_config.isEnabled = false
            modelAdapter.updateItems(modelInfos)
            configAdapter.setItems(diffConfigs)
            tv_to_config.visibility = View.VISIBLE

            tv_tag.fromHtml("已匹配出<font color='#ff6600'>${modelInfos.size}</font>款车型")

            return
        }

        tv_tag.fromHtml("已匹配出<font color='#ff6600'>${numCount}</font>款车型")

        tv_to_config.visibility = when {
            // Comparison needs at least two matched models, so the button is hidden for zero or
            // one.
            numCount > 1 -> View.VISIBLE
            else -> View.INVISIBLE
        }

        tv_clean_config.isEnabled = true

        val selectedList = ArrayList<ModelInfo>(modelInfos.filter { it.isSelected })


        when {
            // With no match, the grid shows only the marked labels so they can still be unmarked,
            // and the model list becomes empty.
            selectedList.isEmpty() -> {
                val list = ArrayList<String>(includeConfig).apply {
                    addAll(excludeConfig)
                }

                configAdapter.setItems(list)

                modelAdapter.updateItems(selectedList)

                return
            }
        }

        /*以第一个元素做基准*/
        val set = linkedSetOf<String>()
        // list ends as the intersection of the selected models' parameters and set as their union,
        // so set minus list keeps only the labels that still tell the matches apart. For example,
        // models {x, y, z} and {x, y} give an intersection {x, y}, a union {x, y, z} and a
        // remainder {z}.
        val list = ArrayList<String>(selectedList[0].parameters)//共同的配置
        selectedList.forEach {
            list.retainAll(it.parameters)
            set.addAll(it.parameters)
        }

        set.removeAll(list)

        val pArray = ArrayList<String>(set)
        // Only server-listed diff labels are kept. Marked labels are removed and then put back in
        // front, so the grid shows included labels, then excluded ones, then the rest.
        pArray.retainAll(diffConfigs)
        pArray.removeAll(excludeConfig)
        pArray.removeAll(includeConfig)
        pArray.addAll(0, excludeConfig)
        pArray.addAll(0, includeConfig)

        if (includeConfig.isEmpty()) {
            // The "none of the above" option is offered only while no label is included.
            filterSelectableConfigs(pArray, selectedList)
        }

        configAdapter.setItems(pArray)     //更新配置

        modelAdapter.updateItems(selectedList)     //更新车型列表
        rv_model.scrollToPosition(0)
    }

    /**
     * Shows the loading dialog and asks VinModelFlow to confirm modelId. When the response status
     * is true, it either posts a pricing event (fromDjCode 1 to 3) or opens VinResultActivity and
     * posts a list refresh, then finishes. When the status is false, it shows the server message,
     * and a network failure shows a fixed error; in both cases the activity stays open.
     */
    private fun handleVinResult(modelId: String, vinResultInfo: VinResultInfo) {
        loadingDialog.showDialog()
        VinModelFlow.determineModel(this, modelId, orderId, success = {
            if (JsonUtil.getBoolean(it, "status")) {
                when (fromDjCode) {
                    1, 2, 3 -> {
                        //拿来定价
                        AssessModelInfo(fromDjCode).copyModelData(vinResultInfo).let {
                            it.vin = vin
                            EventBus.getDefault().post(it)
                            setResult(Activity.RESULT_OK, Intent())
                        }
                    }
                    else -> {
                        startActivity<VinResultActivity>(
                                "vin" to vin,
                                "vinInfo" to vinResultInfo,
                                "order_id" to orderId,
                                "models" to models
                        )
                        //刷新列表
                        EventBus.getDefault().post(Event.EventType.VIN_ORDER_LIST_REFRESH)
                    }
                }
                loadingDialog.dismissDialog()
                finish()
            } else {
                loadingDialog.dismissDialog()
                showError(JsonUtil.getString(it, "msg"))
            }
        }, failed = {
            showError("似乎已经断开网络连接")
            loadingDialog.dismissDialog()
        })

    }

    private fun joinSelectedModelIds(): String {
        return when {
            // With no filter, the original models string is used; otherwise the displayed models'
            // non-empty ids are joined with commas, so ids "11", "" and "12" give "11,12".
            includeConfig.isEmpty() && excludeConfig.isEmpty() -> models
            else -> modelAdapter.items
                    .filter {
                        it.model_id.isNotEmptyText()
                    }
                    .map {
                        it.model_id
                    }
                    .reduce { acc, s ->
                        "$acc,$s"
                    }
        }
    }

    private fun bindListeners() {
        // Tapping cycles a label between neutral and included; tapping an excluded label only
        // clears its exclusion, because excludeConfig.remove runs in every branch.
        gv_config.setOnItemClickListener { adapterView, view, position, l ->
            typeCode = "2"

            (configAdapter.items[position] as String).let { modelConfig ->
                when {
                    modelConfig == emptyConfigLabel -> {
                        when {
                            !includeConfig.contains(modelConfig) -> {
                                // Choosing "none of the above" drops all other marks, since it
                                // cannot be combined with them.
                                includeConfig.clear()   //如果是选中了以上配置均无就清空所有配置
                                includeConfig.add(emptyConfigLabel)
                                excludeConfig.clear()
                            }
                            else -> {
                                includeConfig.remove(modelConfig)
                            }
                        }
                    }
                    includeConfig.contains(modelConfig) -> {
                        includeConfig.remove(modelConfig)
                    }
                    else -> {
                        if (!excludeConfig.contains(modelConfig)) {
                            includeConfig.add(modelConfig)
                        }

                        // Including a normal label always cancels "none of the above".
                        includeConfig.remove(emptyConfigLabel)
                    }
                }

                excludeConfig.remove(modelConfig)
            }

            refreshMatchState()
        }

        gv_config.setOnItemLongClickListener { adapterView, view, position, l ->
            typeCode = "2"

            (configAdapter.items[position] as String).let { modelConfig ->
                when {
                    modelConfig == emptyConfigLabel -> {
                        // Returns false so the long press is not consumed; the special option
                        // cannot be excluded.
                        return@setOnItemLongClickListener false
                    }
                    // A long press moves a neutral or included label to excluded, and a second
                    // long press returns it to neutral.
                    !excludeConfig.contains(modelConfig) -> {
                        excludeConfig.add(modelConfig)
                        includeConfig.remove(modelConfig)
                    }
                    else -> {
                        excludeConfig.remove(modelConfig)
                    }
                }
            }

            refreshMatchState()

            return@setOnItemLongClickListener true
        }

        // Records the pick before confirming it; the index passed in is 0-based and is sent
        // 1-based.
        modelAdapter.itemClickListener = { modelInfo, i ->
            val info = VinResultInfo().copyFromModelInfo(modelInfo)

            saveVinCollection(modelInfo, i)
            handleVinResult(modelInfo.model_id, info)
        }
    }

    private fun loadModelDiffConfig(modelId: String) {
        when {
            // An empty id list means there is nothing to load.
            modelId.isEmptyText() -> return
        }

        loadingDialog.showDialog()
        HttpClient.fromContext(this)
                .setUrl("util/vin/model_diff_config")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("diff_count", "30")
                .addParam("modelId", modelId)
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(obj: JsonObject) {
                        loadingDialog.dismissDialog()
                        BaseModel(obj.toString()).let {
                            when {
                                it.status -> {
                                    it.data
                                            .fromJson<ModelDiffConfig>()
                                            .run {
                                                val diffConfig = diff_config ?: listOf()
                                                when {
                                                    // The server is asked for 30 diff labels, and at
                                                    // most the first 30 are kept.
                                                    diffConfig.size > 30 ->
                                                        diffConfigs.addAll(diffConfig.subList(0, 30))
                                                    else -> diffConfigs.addAll(diffConfig)
                                                }

                                                modelInfos.addAll(model_list)

                                                tv_tag.fromHtml("已匹配出<font color='#ff6600'>${modelInfos.size}</font>款车型")
                                                when {
                                                    // With no differing labels the grid is hidden, and
                                                    // only the link to the detailed comparison remains
                                                    // as a way forward.
                                                    diffConfigs.isEmpty() -> {
                                                        modelAdapter.notifyDataSetChanged()
                                                        tv_to_config_1.show()
                                                        tv_to_config.hide()
                                                        gv_config.hide()
                                                    }
                                                    else -> {
                                                        // May append emptyConfigLabel to diffConfigs itself,
                                                        // so the reset state in refreshMatchState also
                                                        // offers it.
                                                        filterSelectableConfigs(diffConfigs)
                                                        configAdapter.setItems(diffConfigs)
                                                        modelAdapter.notifyDataSetChanged()
                                                    }
                                                }
                                            }
                                }
                                else -> showError(it.msg)
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        loadingDialog.dismissDialog()
                        showError(msg)
                    }
                })
    }

    /**
     * Posts the current filter state for the chosen model: included labels without the special
     * option, excluded labels, the matched model ids, all model ids and typeCode. The response is
     * only logged, and no failure handling is registered here.
     */
    private fun saveVinCollection(modelInfo: ModelInfo, index: Int) {
        HttpClient.fromContext(this)
                .setUrl(DataLoader.getOpenURL() + "api/util/vin_collection")
                .enableNewApi()
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParam("user_id", CurrentUser.userId)
                .addParam("model_index", (index + 1).toString())
                .addParam("model_id", modelInfo.model_id)
                .addParam("sel_config", includeConfig
                        .filter { it != emptyConfigLabel }
                        .toJson())
                .addParam("un_config", excludeConfig.toJson())
                .addParam("models", modelInfos
                        .filter {
                            it.isSelected
                        }
                        .map {
                            it.model_id
                        }
                        .toJson())
                .addParam("vin", vin)
                .addParam("all_models", modelInfos.map { it.model_id }.toJson())
                .addParam("type", typeCode)
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(obj: JsonObject?) {
                        Log.i("VIN record", "onSuccess: $obj")
                    }
                })
    }

    private fun showLongPressHint() {
        DialogBuilder(this)
                .setTitle("长按表示该车无此配置")
                .setContentView(View.inflate(this, R.layout.layout_vin_select_model_dialog, null))
                .setSureText("我知道了")
                .setCancelable(false)
                .setSureListener {
                    // Only confirming the dialog clears the first-run flag; the dialog cannot be
                    // cancelled, so the hint keeps appearing on each start until it is confirmed.
                    PrefUtil.putBoolean(this, firstInKey, false)
                }.hideCancel()
                .create().show()
    }
}

/*
 * Drives VIN-based car-model recognition for an order. recognizeVinDetail posts the order id to
 * the recognize-detail endpoint, and VinRecognizeDetailCallback sends the reply down one of three
 * paths. When a resultInfo is given and the research flag is set, a model-changed dialog opens,
 * and its retry button re-enters the flow; otherwise handleRecognizeResult finishes or opens
 * VinResultActivity. When no resultInfo is given, processModelList confirms a single model or lets
 * the user pick among several. At each step, the fromDj extra on the launching activity's intent
 * decides whether the model goes back to the assessment caller through EventBus and finish, or the
 * flow opens VinResultActivity.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import app.network.ApiClient
import app.event.Event
import app.net.HttpClient

import app.extensions.add as addToActivity

import com.privetor.component.LoadingDialog
import com.privetor.data.JsonObjectInfo
import com.caltevio.data.assess.AssessModelInfo
import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.data.vin.VinResultInfo
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.ToastUtils
import com.branerio.result.QQResult
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject
import rx.functions.Action1

/**
 * VIN 车型识别流程。
 * 负责：识别结果处理、多车型选择、车型变更弹窗。
 */
object VinModelFlow {

    // ── 网络 Callback 类 ──

    class VinRecognizeDetailCallback(
        private val vin: String?,
        private val activity: Activity?,
        private val loadingDialog: LoadingDialog?,
        private val resultInfo: VinResultInfo?,
        private val orderId: String
    ) : HttpClient.HttpCallback<JsonObjectInfo<VinRecognizeInfo>>() {

        /**
         * When both vin and activity are null, the callback returns before dismissing the loading
         * dialog, so the detail load from loadVinDetail only fires the request. The non-null
         * assertions below rely on callers passing vin and activity together.
         */
        override fun onSuccess(info: JsonObjectInfo<VinRecognizeInfo>?) {
            // 没有 vin 且没有 activity 时（loadVinDetail 调用）不处理结果
            if (vin == null && activity == null) return
            loadingDialog?.dismissDialog()
            // Code 602 shows the server message in a blocking dialog with only a confirm button,
            // while other failures get a toast; isSuccess is checked only after this case.
            if (info != null && info.code == 602) {
                DialogBuilder(activity).setMessage(info.msg).setTitle("提示").setSureText("确定").hideCancel().create().show()
            } else if (!HttpClient.isSuccess(info)) {
                ToastUtils.showMessage(activity, info?.msg)
            } else {
                val vinRecognizeInfo = info!!.data
                // If resultInfo is present, a prior result is being re-checked, so the research
                // flag switches to the change dialog; if it is absent, recognition goes through
                // the model list.
                if (resultInfo != null) {
                    if (vinRecognizeInfo.isResearch) {
                        VinModelFlow.openModelChangedDialog(activity!!, vin!!, orderId, vinRecognizeInfo)
                    } else {
                        VinModelFlow.handleRecognizeResult(activity!!, vin!!, orderId, resultInfo, vinRecognizeInfo)
                    }
                } else {
                    VinModelFlow.processModelList(activity!!, orderId, vin!!, vinRecognizeInfo.modelList)
                }
            }
        }

        /**
         * Any transport failure shows a fixed network-disconnected toast and dismisses the loading
         * dialog; the text in s is not shown.
         */
        override fun onFailed(s: String?) {
            ToastUtils.showToastText(activity, "似乎已经断开网络连接")
            loadingDialog?.dismissDialog()
        }
    }

    /**
     * Wraps the HTTP callback in lambdas and hands the success body over as its JSON string.
     */
    class VinDetermineCallback(
        private val success: (String) -> Unit,
        private val failed: (String?) -> Unit
    ) : HttpClient.HttpCallback<JsonObject>() {
        override fun onSuccess(obj: JsonObject) { success(obj.toString()) }
        override fun onFailed(s: String?) { failed(s) }
    }

    class ClearVinModelCallback : HttpClient.HttpCallback<JsonObject>() {
        /**
         * Refreshes the VIN order list after the model is cleared; onFailed is not overridden
         * here.
         */
        override fun onSuccess(obj: JsonObject) { EventBus.getDefault().post(Event.EventType.VIN_ORDER_LIST_REFRESH) }
    }

    // ── RxJava1 Action1 回调 ──

    class ActivityFinisher(private val activity: Activity) : Action1<Intent> {
        /**
         * The caller sees success with an empty Intent.
         */
        override fun call(intent: Intent) { activity.setResult(Activity.RESULT_OK, Intent()); activity.finish() }
    }

    /**
     * Error handler for the selection-screen subscription; errors are only printed.
     */
    object StackTracePrinter : Action1<Throwable> {
        override fun call(e: Throwable) { e.printStackTrace() }
    }

    /**
     * Handles the retry button of the model-changed dialog. openModelChangedDialog checks that
     * verifyModelList is non-empty before attaching this listener, so index 0 exists.
     */
    class RetryClickListener(
        private val vinInfo: VinRecognizeInfo,
        private val activity: Activity,
        private val orderId: String,
        private val vin: String
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // With exactly one verified model, the model is confirmed on the server and the result
            // is handled at once; the list refresh is skipped when the flow came from assessment.
            if (vinInfo.verifyModelList.size == 1) {
                val modelInfo = vinInfo.verifyModelList[0]
                val fromDj = activity.intent.getIntExtra("fromDj", 0)
                if (!AssessModelInfo.isFromAssess(fromDj)) EventBus.getDefault().post(Event.EventType.VIN_ORDER_LIST_REFRESH)
                VinModelFlow.determineModel(activity, modelInfo.modelId.toString(), orderId)
                VinModelFlow.handleRecognizeResult(activity, vin, orderId, modelInfo.copyResultData(), vinInfo)
            } else {
                // With several candidates, the stored model is cleared on the server, using the
                // first candidate's brandName as model_name. The user then picks again with
                // fromRetry set, so tracking records the dialog as the source.
                VinModelFlow.clearVinModel(activity, orderId, vinInfo.verifyModelList[0].brandName)
                VinModelFlow.processModelList(activity, orderId, vin, vinInfo.verifyModelList, true)
            }
        }
    }

    // ── 公共方法 ──

    /** 加载 VIN 详情（不带 vin、activity 与 loading） */
    fun loadVinDetail(orderId: String) {
        // Because every argument but orderId is null, the callback returns early and only the
        // request is sent.
        recognizeVinDetail(orderId, null, null, null, null)
    }

    /** 不带 resultInfo 的识别 */
    fun recognizeVin(orderId: String, vin: String, activity: Activity, loadingDialog: LoadingDialog?) {
        recognizeVinDetail(orderId, vin, null, activity, loadingDialog)
    }

    /**
     * Shows the loading dialog before the request; the callback dismisses it on success and
     * failure, except on its early return.
     */
    fun recognizeVinDetail(orderId: String, vin: String?, resultInfo: VinResultInfo? = null, activity: Activity?, loadingDialog: LoadingDialog?) {
        loadingDialog?.showDialog()
        HttpClient.fromContext(activity)
            .param("order_id", orderId).params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .prepare().url("api/inception/order_authorized/vin_recognize_detail")
            .requestData(VinRecognizeDetailCallback(vin, activity, loadingDialog, resultInfo, orderId))
    }

    /**
     * Tells the server which model_id is chosen for the order; callers in this flow use the
     * default no-op lambdas and do not wait for the reply.
     */
    fun determineModel(activity: Activity, model_id: String, orderId: String, success: (String) -> Unit = {}, failed: (String?) -> Unit = {}) {
        HttpClient.fromContext(activity).param("model_id", model_id).param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .prepare().url("api/inception/order_authorized/vin_determine_model").request(VinDetermineCallback(success, failed))
    }

    // ── 内部方法 ──

    private fun clearVinModel(activity: Activity, orderId: String, modelName: String) {
        HttpClient.fromContext(activity).param("model_name", modelName).param("order_id", orderId)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .prepare().url("api/inception/order_authorized/clear_vin_model").request(ClearVinModelCallback())
    }

    private fun checkResponseStatus(activity: Activity, response: String): Boolean {
        try {
            val jo = JSONObject(response)
            if (!jo.optBoolean("status")) {
                ToastUtils.showToastText(activity, jo.getString("error"))
                return true
            }
        } catch (e: JSONException) { }
        return false
    }

    private fun processModelList(
        activity: Activity,
        orderId: String,
        vin: String,
        modelList: List<VinRecognizeInfo.ModelListInfo>,
        fromRetry: Boolean = false
    ) {
        // An empty list ends the flow with a failure toast.
        if (modelList.isEmpty()) { ToastUtils.showToastText(activity, "识别车型失败"); return }
        val fromDj = activity.intent.getIntExtra("fromDj", 0)
        // A single candidate is confirmed at once and never shows a selection screen.
        if (modelList.size == 1) {
            val info = modelList[0]
            determineModel(activity, info.modelId.toString(), orderId)
            val resultInfo = info.copyResultData()
            if (AssessModelInfo.isFromAssess(fromDj)) {
                finishWithModel(activity, vin, resultInfo)
            } else {
                activity.startActivity<VinResultActivity>("order_id" to orderId, "vin" to vin)
                EventBus.getDefault().post(Event.EventType.VIN_ORDER_LIST_REFRESH)
            }
        } else {
            // Joins the candidate ids with commas, so ids 101, 205 and 330 become "101,205,330",
            // which is passed to the selection screen as models.
            val models = modelList.map { it.modelId.toString() }.reduce { acc, s -> "$acc,$s" }
            if (AssessModelInfo.isFromAssess(fromDj)) {
                if (fromRetry) {
                    EventTracker.trackSimpleEvent("车型识别-配置选车", "来源", "数据变更弹框")
                } else {
                    EventTracker.trackSimpleEvent("车型识别-配置选车", "来源", "估值顶部车型识别-订单列表")
                }
                // Starts the selection screen for a result; when it delivers an Intent,
                // ActivityFinisher closes this activity with RESULT_OK, and addToActivity ties the
                // subscription to the activity.
                val subscription = QQResult.with(activity)
                    .startWithPairs(Intent(activity, VinSelectModelActivity::class.java),
                        Pair("models", models),
                        Pair("order_id", orderId),
                        Pair("vin", vin),
                        Pair("fromDj", fromDj)
                    )
                    .subscribe(ActivityFinisher(activity), StackTracePrinter)
                subscription.addToActivity(activity)
            } else {
                // Outside assessment, several candidates are not resolved here; VinResultActivity
                // receives only the order id and vin.
                activity.startActivity<VinResultActivity>("order_id" to orderId, "vin" to vin)
            }
        }
    }

    /**
     * Only assessment callers receive the model, posted on EventBus with the vin attached; in both
     * cases the activity is set to RESULT_OK and finished.
     */
    private fun finishWithModel(activity: Activity, vin: String, info: VinResultInfo) {
        val fromDj = activity.intent.getIntExtra("fromDj", 0)
        if (AssessModelInfo.isFromAssess(fromDj)) {
            val modelInfo = AssessModelInfo(fromDj).copyModelData(info)
            modelInfo.vin = vin
            EventBus.getDefault().post(modelInfo)
        }
        activity.setResult(Activity.RESULT_OK, Intent())
        activity.finish()
    }

    private fun handleRecognizeResult(
        activity: Activity,
        vin: String,
        orderId: String,
        resultInfo: VinResultInfo,
        recognizeInfo: VinRecognizeInfo
    ) {
        // The emptiness check looks at modelList, but the model returned to assessment comes from
        // resultInfo, not from the list.
        if (recognizeInfo.modelList.isEmpty()) { ToastUtils.showToastText(activity, "识别车型失败"); return }
        val fromDj = activity.intent.getIntExtra("fromDj", 0)
        if (AssessModelInfo.isFromAssess(fromDj)) {
            finishWithModel(activity, vin, resultInfo)
        } else {
            activity.startActivity<VinResultActivity>("order_id" to orderId, "vin" to vin)
        }
    }

    /**
     * The dialog cannot be dismissed without pressing the retry button, which runs
     * RetryClickListener.
     */
    private fun openModelChangedDialog(
        activity: Activity,
        vin: String,
        orderId: String,
        recognizeInfo: VinRecognizeInfo
    ) {
        if (recognizeInfo.verifyModelList.isEmpty()) { ToastUtils.showToastText(activity, "识别车型失败"); return }
        DialogBuilder(activity).hideCancel()
            .setMessage("您此前查询的${vin}因数据更新，车型名称已变更，点击下方按钮查看最新数据。")
            .setMessageGravity(Gravity.CENTER_HORIZONTAL)
            .setSureText("重新查询").setCancelable(false)
            .setSureListener(RetryClickListener(recognizeInfo, activity, orderId, vin))
            .create().show()
    }

}

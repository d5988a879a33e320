/*
 * Sends the user to a payment page for an order. startPayment either opens CommonPayActivity at
 * once or first asks the server for payment channels. Every failed or empty outcome of that
 * request falls back to CommonPayActivity; only a parsed response with a non-empty channel list
 * opens PaymentChannelActivity. Both pages get the same extras from buildBundle and are started
 * through launchIntent. launchIntent either starts the page plainly or waits for its result, and
 * then opens the order list through OrderNavigateAction.
 */
package com.ralrevel.toc.module.common_pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.privetor.activity.AssessHistoryActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.data.BaseModel
import com.privetor.util.JsonUtil
import com.privetor.util.PushRouter
import com.ralrevel.toc.module.common_pay.bean.PaymentChannelnfo
import com.branerio.result.QQResult
import com.google.gson.JsonObject
import app.net.HttpClient
import app.network.ApiClient
import app.extensions.addToActivity
import rx.functions.Action1
import kotlin.jvm.JvmStatic

object CommonPayLauncher {
    /**
     * Business type "6" opens the common pay page directly; any other type first asks
     * the server for payment channels and falls back to the common pay page.
     */
    @JvmStatic
    fun startPayment(
        activity: Context,
        directStart: Boolean = false,
        vin: String,
        businessType: String,
        orderID: String,
        price: String,
        carDetailMsg: String?,
        brandId: String?,
        seriesId: String?,
        onStart: (() -> Unit)? = null,
        onFinished: (() -> Unit)? = null
    ) {
        // onStart always runs synchronously before either branch. In the direct branch onFinished
        // runs right after the page is started; in the HTTP callbacks it runs first, before any
        // page is started.
        onStart?.invoke()
        if ("6" == businessType) {
            startCommonPayActivity(
                activity,
                directStart,
                vin,
                orderID,
                businessType,
                price,
                carDetailMsg,
                brandId,
                seriesId
            )
            onFinished?.invoke()
        } else {
            // Asks channel_price for this order and business type, together with the shared
            // default params; the callback then chooses between the two pages.
            HttpClient.fromContext(activity)
                .setUrl("api/lib/common_order/channel_price")
                .enableNewApi()
                .addParam("order_id", orderID)
                .addParam("business_type", businessType)
                .addParams(ApiClient.defaultParams())
                .get(object : HttpClient.HttpCallback<JsonObject?>() {
                    // A failed request is not reported to the user; the common pay page opens
                    // instead.
                    override fun onFailed(msg: String?) {
                        onFinished?.invoke()
                        startCommonPayActivity(
                            activity,
                            directStart,
                            vin,
                            orderID,
                            businessType,
                            price,
                            carDetailMsg,
                            brandId,
                            seriesId
                        )
                    }

                    override fun onSuccess(data: JsonObject?) {
                        onFinished?.invoke()
                        if (data == null) {
                            startCommonPayActivity(
                                activity,
                                directStart,
                                vin,
                                orderID,
                                businessType,
                                price,
                                carDetailMsg,
                                brandId,
                                seriesId
                            )
                            return
                        }
                        // BaseModel is built from the raw JSON text. Its status decides success,
                        // and its data holds the channel payload that is parsed next.
                        val baseModel = BaseModel(data.toString())
                        if (!baseModel.status) {
                            startCommonPayActivity(
                                activity,
                                directStart,
                                vin,
                                orderID,
                                businessType,
                                price,
                                carDetailMsg,
                                brandId,
                                seriesId
                            )
                            return
                        }
                        // The safe cast turns any result that is not a PaymentChannelnfo into
                        // null, which takes the fallback below.
                        val paymentChannelnfo =
                            JsonUtil.parseObject(
                                baseModel.data,
                                PaymentChannelnfo::class.java
                            ) as? PaymentChannelnfo
                        if (paymentChannelnfo == null) {
                            startCommonPayActivity(
                                activity,
                                directStart,
                                vin,
                                orderID,
                                businessType,
                                price,
                                carDetailMsg,
                                brandId,
                                seriesId
                            )
                            return
                        }
                        // A null list and an empty list are treated alike, so
                        // PaymentChannelActivity only ever receives at least one channel.
                        if (paymentChannelnfo.channelList.isNullOrEmpty()) {
                            startCommonPayActivity(
                                activity,
                                directStart,
                                vin,
                                orderID,
                                businessType,
                                price,
                                carDetailMsg,
                                brandId,
                                seriesId
                            )
                            return
                        }

                        startPaymentChannelActivity(
                            activity,
                            directStart,
                            paymentChannelnfo,
                            vin,
                            orderID,
                            businessType,
                            price,
                            carDetailMsg,
                            brandId,
                            seriesId
                        )
                    }
                })
        }
    }

    /**
     * Builds the extras shared by both pay pages. A null carDetailMsg, brandId or seriesId is
     * stored as an empty string, so each key is always present; for example, brandId = null puts
     * "" under brandID. The key names differ from the parameter names: orderID goes under orderId,
     * and businessType goes under type.
     */
    private fun buildBundle(
        vin: String,
        orderId: String,
        businessType: String,
        price: String,
        carDetailMsg: String?,
        brandId: String?,
        seriesId: String?
    ) = Bundle().apply {
        putString("vin", vin)
        putString("orderId", orderId)
        putString("type", businessType)
        putString("price", price)
        putString("brandID", brandId ?: "")
        putString("series_id", seriesId ?: "")
        putString("key_car_detail_msg", carDetailMsg ?: "")
        // The fromNotify marker is added only when PushRouter.isNaviActivityVisible() returns
        // false; otherwise the key is absent.
        if (!PushRouter.isNaviActivityVisible()) {
            putString("fromNotify", "notify")
        }
    }

    /**
     * Public entry point that skips the channel request. It wraps the shared extras in an intent
     * for CommonPayActivity and leaves the launch mode to launchIntent, so directStart works the
     * same way as in startPayment.
     */
    @JvmStatic
    fun startCommonPayActivity(
        context: Context,
        directStart: Boolean = false,
        vin: String,
        orderID: String,
        businessType: String,
        price: String,
        carDetailMsg: String?,
        brandId: String?,
        seriesId: String?
    ) {
        val intent = Intent(context, CommonPayActivity::class.java).apply {
            putExtras(buildBundle(vin, orderID, businessType, price, carDetailMsg, brandId, seriesId))
        }
        launchIntent(context, directStart, businessType, orderID, intent)
    }

    private fun startPaymentChannelActivity(
        context: Context,
        directStart: Boolean = false,
        channelnfo: PaymentChannelnfo,
        vin: String,
        orderId: String,
        businessType: String,
        price: String,
        carDetailMsg: String?,
        brandId: String?,
        seriesId: String?
    ) {
        val intent = Intent(context, PaymentChannelActivity::class.java).apply {
            putExtras(buildBundle(vin, orderId, businessType, price, carDetailMsg, brandId, seriesId))
            // The whole PaymentChannelnfo travels as a Serializable extra, so its nested DialogTip
            // and ChannelInfo classes must stay Serializable as well.
            putExtra("key_channel_datas", channelnfo)
        }
        launchIntent(context, directStart, businessType, orderId, intent)
    }

    /**
     * Starts the page either directly or for a result; when it returns, the order list is opened
     * unless the caller already is the order or history page.
     */
    private fun launchIntent(
        context: Context,
        directStart: Boolean,
        businessType: String,
        orderId: String,
        intent: Intent
    ) {
        val isActivity = context is Activity
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as an application context.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // context is typed as Context, and no class can extend both Context and Fragment, so every
        // non-Activity context lands in this branch. In effect only an Activity with directStart
        // false waits for a result; an application context with directStart false starts the page
        // plainly and never opens the order list.
        if (directStart || (!isActivity && (context as Any) !is Fragment)) {
            context.startActivity(intent)
        } else {
            // The page is started through QQResult and its result stream is subscribed. A
            // delivered result goes to OrderNavigateAction, and an error goes only to
            // ErrorPrintAction.
            val rxResult = QQResult.with(context)
                .start(intent)
                .subscribe(
                    OrderNavigateAction(context, businessType, orderId),
                    ErrorPrintAction
                )
            // Only an Activity context hands the subscription to addToActivity together with that
            // activity.
            if (isActivity) addToActivity(rxResult, context as Activity)
        }
    }

    /**
     * Runs when the launched pay page returns. The returned intent is ignored: businessType is
     * forwarded as flag and the order id as order_id to MyOrderActivity.
     */
    private class OrderNavigateAction(
        private val context: Context,
        private val flag: String,
        private val orderId: String
    ) : Action1<Intent> {
        override fun call(t: Intent?) {
            // Skipping these two page types keeps a caller that is already the order list or the
            // assess history from opening another order list on top of itself.
            if (context !is AssessHistoryActivity && context !is MyOrderActivity) {
                context.startActivity(
                    Intent(context, MyOrderActivity::class.java)
                        .putExtra("flag", flag)
                        .putExtra("order_id", orderId)
                )
            }
        }
    }

    /**
     * Errors from the result stream are only printed, so a failed launch never leads to the order
     * list.
     */
    private object ErrorPrintAction : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }
}

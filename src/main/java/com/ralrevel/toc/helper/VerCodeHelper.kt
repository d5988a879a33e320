/*
 * Requests SMS verification codes, asks the server whether the sell-car flow needs a code, and
 * provides a countdown timer for the resend wait. The callback started by checkNeedCode writes the
 * shared needVerCode flag, and isVerCodeRequired reads it. If checkNeedCode has not finished yet,
 * the flag stays false and no code is required. Each request reports back only through the lambdas
 * its caller passes in.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.os.CountDownTimer
import androidx.annotation.Keep
import app.net.HttpClient
import app.net.StringCallback
import app.network.ApiClient
import com.privetor.data.BaseModel
import com.privetor.util.AppUtils
import com.privetor.util.JsonUtil
import com.privetor.application.Car300Application
import com.google.gson.JsonObject
import java.lang.ref.WeakReference

/**
 * 发送验证短信
 */
object VerCodeHelper {
    /**
     * The context is held only weakly, and the tick and finish lambdas are skipped once it has
     * been garbage collected.
     */
    fun createCountDownTimer(
        context: Context,
        millisInFuture: Long,
        countDownInterval: Long,
        onFinish: () -> Unit,
        onTick: (Long) -> Unit
    ): CountDownTimer {
        return VerCodeCountDownTimer(context, millisInFuture, countDownInterval, onFinish, onTick)
    }

    fun requestVerCode(etPhoneNum: String, successCallBack: (JsonObject, String) -> Unit, failedCallBack: (String?) -> Unit) {
        // The phone number goes up as "tel" together with the default API parameters.
        HttpClient.fromObject(VerCodeHelper).addParams(ApiClient.defaultParams())
                .addParam("tel", etPhoneNum)
                .url("util/verifycode/get?check=0")
                .request(VerCodeSendCallback(successCallBack, failedCallBack))
    }

    /**
     * Both outcomes end by calling updateView, so the caller can read needVerCode again from
     * there.
     */
    fun checkNeedCode(context: Context?, updateView:()->Unit){
        HttpClient.fromContext(context)
                .url("sale_car/need_code")
                .request(VerCodeCheckCallback(updateView))
    }

    /**
     * Shared flag that defaults to false; in this file only VerCodeCheckCallback sets it.
     */
    var needVerCode = false

    /**
     * The flag comes first: when it is false, the result is false even if defaultValue is true. A
     * valid mobile number returns true if there is no device id, otherwise true only when it
     * differs from CurrentUser.userName. For example, a valid number equal to the logged-in user
     * name with a device id gives false. Anything that is not a mobile number returns
     * defaultValue.
     */
    fun isVerCodeRequired(phone: String?, defaultValue: Boolean):Boolean{
        return if (!needVerCode) false else
            if (AppUtils.isMobilePhone(phone)) {
                if (!Car300Application.getInstance().hasDeviceId()) {//没有deviceId, 强制要求验证码
                    return true
                } else {
                    return phone != CurrentUser.userName
                }
            } else defaultValue
    }

    private class VerCodeCountDownTimer(context: Context, millisInFuture: Long, countDownInterval: Long,
                                private val onFinishCallBack: () -> Unit,
                                private val onTickCallback: (Long) -> Unit) :
            CountDownTimer(millisInFuture, countDownInterval) {
        private val contextRef = WeakReference<Context>(context)

        override fun onFinish() {
            this.cancel()
            if (contextRef.get() != null) {
                onFinishCallBack()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (contextRef.get() != null) {
                onTickCallback(millisUntilFinished)
            }
        }
    }

    class VerCodeCheckCallback(private val updateView: () -> Unit) : StringCallback() {
        override fun onFailed(msg: String?) {
            // A failed check clears the flag, so no code is required after an error.
            needVerCode = false
            updateView()
        }

        override fun onSuccess(response: String?) {
            val baseModel = BaseModel(response)
            val code = baseModel.code
            val data = baseModel.data
            // The data is parsed only when code is 1 and data is non-empty; otherwise the model is
            // null and the flag becomes false.
            val sellCarVerCodeModel: SellCarVerCodeModel? = if (code == 1 && !data.isNullOrEmpty())
                JsonUtil.parseObject(data, SellCarVerCodeModel::class.java) as SellCarVerCodeModel else null
            // need_code must be exactly 1; 0, any other value or a null model gives false.
            needVerCode = (sellCarVerCodeModel?.need_code ?: 0) == 1
            updateView()
        }
    }
    
    class VerCodeSendCallback(private val successCallBack: (JsonObject, String) -> Unit, private val failedCallBack: (String?) -> Unit) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(msg: String?) {
            super.onFailed(msg)
            failedCallBack(msg)
        }

        override fun onSuccess(result: JsonObject?) {
            // A null result returns early, so neither successCallBack nor failedCallBack runs.
            if (result == null) return
            val model = BaseModel(result.toString())
            // Even a successful HTTP response goes to failedCallBack, with the server message,
            // when status is false.
            if (model.status) {
                successCallBack(result, model.msg)
            } else {
                failedCallBack(model.msg)
            }
        }
    }

    @Keep
    private class SellCarVerCodeModel(val need_code: Int = 0)
}

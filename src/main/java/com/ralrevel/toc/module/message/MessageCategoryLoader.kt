/*
 * Fetches the message category configuration from the server with RxJava and passes either a
 * parsed MsgCategory or an error string to the caller's callbacks. The raw JsonObject response is
 * wrapped in a BaseModel and checked by its status flag, and its data field is then parsed into
 * MsgCategory, with one small function object per stage. A false status sends the model's msg to
 * error and ends the chain without calling success. A thrown error sends a fixed message instead.
 */
package com.ralrevel.toc.module.message

import app.network.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.message.MsgCategory
import com.privetor.util.JsonUtil
import com.google.gson.JsonObject
import rx.functions.Action1
import rx.functions.Func1
object MessageCategoryLoader {


    /**
     * success can receive null when parsing yields no MsgCategory, and error can be reached either
     * from the status filter or from the error action.
     */
    fun loadCategories(success: (MsgCategory?) -> Unit,
                       error: (String) -> Unit) {
        val params = HashMap<String, String>().apply {
            put("version", "352")
        }
        // observeOn comes before the map and filter stages, so parsing and both callbacks run on
        // the main thread while only the request runs on the io scheduler.
        ApiClient.postAdFormObjectCached(false, ApiClient.TYPE_C2C, "api/push/get_msg_category", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(BaseModelMapper)
                .filter(StatusFilter(error))
                .map(CategoryMapper)
                .subscribe(SuccessAction(success),
                        ErrorAction(error))
    }

    private object BaseModelMapper : Func1<JsonObject, BaseModel> {

        override fun call(jsonObject: JsonObject) = BaseModel(jsonObject.toString())
    }

    private class StatusFilter(private val error: (String) -> Unit) : Func1<BaseModel, Boolean> {

        /**
         * Returning false drops the item, so the stream completes without a value and success is
         * never called for that response.
         */
        override fun call(model: BaseModel): Boolean {
            if (!model.status) {
                error(model.msg)
            }
            return model.status
        }
    }

    private object CategoryMapper : Func1<BaseModel, MsgCategory?> {

        /**
         * The safe cast yields null instead of throwing when the parser does not return a
         * MsgCategory, and that null reaches success unchanged.
         */
        override fun call(model: BaseModel) = JsonUtil.parseObject(model.data, MsgCategory::class.java) as? MsgCategory
    }

    private class SuccessAction(private val success: (MsgCategory?) -> Unit) : Action1<MsgCategory?> {

        override fun call(category: MsgCategory?) {
            success(category)
        }
    }

    private class ErrorAction(private val error: (String) -> Unit) : Action1<Throwable> {

        /**
         * Any throwable from the request or from the mapping stages ends up here, and the caller
         * gets only the fixed text, not the exception's message.
         */
        override fun call(t: Throwable) {
            t.printStackTrace()
            error("网络开小差了，请检查网络！")
        }
    }

}

/*
 * Shows a lead popup for a car at most once per recorded page action. showIfNotRecorded launches
 * in the activity's scope and checks page_action_table through hasPageAction on the IO dispatcher.
 * Only when no row matches the type, info id and action does it start insertPageAction and show
 * the popup. In the popup, the agree button runs sendReport through LoginHelper.loginWith, and the
 * reject button only dismisses it.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.ralrevel.toc.data.data_base.PageActionDataBase
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.Track
import app.extensions.getActivityScope

import app.extensions.getScreenWidth

import app.net.HttpClient
import app.network.ApiClient
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast
import org.jetbrains.anko.wrapContent

object CarDetailHelper {

    /**
     * 显示线索弹窗，客户可拒绝或同意电话沟通车源
     *
     * @param carId 车ID
     * @param value
     */
    @JvmStatic
    fun showCarDetailPopup(context: Context, parent:View, carId:String, value:Int) {
        // The display event is logged before inflating, so it counts every call that reaches this
        // point.
        Track().addParam("操作","线索弹窗显示").logEvent("客源线索弹窗显示数量")
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_car_detail, null)
        // The width is the screen width minus 20dp and the height wraps the content; the final
        // false makes the popup non-focusable.
        val popupWindow = PopupWindow(
                contentView,
                getScreenWidth(context) - context.dip(20),
                wrapContent, false
        )
        //拒绝
        contentView.findViewById<View>(com.caltevio.activity.R.id.tv_close).onClick {
            Track().addParam("操作","线索弹窗显示").logEvent("客户拒绝电话沟通车源")
            popupWindow.dismiss()
        }
        //同意
        contentView.findViewById<View>(R.id.tv_agree).onClick {
            Track().addParam("操作","线索弹窗显示").logEvent("客户同意电话沟通车源")
            // The report is sent from the login callback, while the popup is dismissed as soon as
            // loginWith returns.
            LoginHelper.loginWith(context) {
                sendReport(context, carId, value)
            }
            popupWindow.dismiss()
    }
        // The popup is anchored to the top of parent's window with no x or y offset.
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0)
}

    /**
     * 查询本地是否已记录该页面行为
     *
     * @return 是否已有记录
     */
    suspend fun hasPageAction(mContext: Context, pageActionDataBase: PageActionDataBase) = withContext(Dispatchers.IO) {
        val dataLoader = DataLoader.getInstance(mContext)
        val dbHelper = dataLoader.dbHelper
        val db = dbHelper.writableDatabase
        // The order must match the placeholders in the selection: type, then infoId, then action.
        val args = arrayOf<String>(pageActionDataBase.type.toString(), pageActionDataBase.infoId, pageActionDataBase.action.toString())
        val projection = arrayOf<String>("id", "time")
        val cursor = db.query(
                "page_action_table",
                projection,
                "type_id=? and info_id=? and action_id=?",
                args,
                null,
                null,
                null)
        // moveToFirst is true only if at least one row matched; the cursor is closed before the
        // result is returned.
        val hasData = cursor.moveToFirst()
        cursor.close()
        // This last expression is the withContext result, so the function returns a Boolean.
        hasData
    }

    /**
     * 把页面行为记录到本地数据库
     */
    suspend fun insertPageAction(mContext: Context, pageActionDataBase: PageActionDataBase) {
        withContext(Dispatchers.IO) {
            val dataLoader = DataLoader.getInstance(mContext)
            val dbHelper = dataLoader.dbHelper
            val db = dbHelper.readableDatabase
            val values = ContentValues()
            // These column names match the query's selection, so hasPageAction finds this row on
            // later calls.
            values.put("type_id", pageActionDataBase.type)
            values.put("info_id", pageActionDataBase.infoId)
            values.put("action_id", pageActionDataBase.action)
            db.insert("page_action_table", null, values)
        }
    }

    /**
     * 该页面行为还没有记录时，记录下来并显示线索弹窗
     *
     * @param carId
     * @param value
     * @param type
     */
    @JvmStatic
    @JvmOverloads
    fun showIfNotRecorded(activity: Activity, parent:View, carId:String, value:Int = 0 , type:Int = 0) {
        activity.getActivityScope().launch  {
            val base = PageActionDataBase(carId, value, type)
            // This suspends until the IO query finishes, then resumes in the activity scope.
            val hasData = hasPageAction(activity, base)
            if (!hasData) {
                // The insert runs as a child coroutine and is not awaited, so the popup is shown
                // without waiting for the write.
                async { insertPageAction(activity, base) }
                showCarDetailPopup(activity, parent, carId, value)
            }
        }
    }

    /**
     * 上报记录
     *
     * @param context
     * @param infoId
     * @param value
     */
    private fun sendReport(context: Context, infoId: String, value: Int) {
        // For example, value 1 sends type "3", and any other value, including the default 0, sends
        // "1".
        val type = when(value){
            1 -> "3"
            else -> "1"
        }
        HttpClient.fromObject(this@CarDetailHelper)
                .addParam("car_id", infoId)
                .addParam("type", type)
                .addParams(ApiClient.defaultParams())
                .url("car_viewer/report")
                .execute(object : HttpClient.HttpCallback<JsonObject?>() {
                    override fun onSuccess(jsonObject: JsonObject?) {
                        // A null body shows no toast; only onSuccess is overridden here.
                        if (jsonObject == null) {
                            return
                        }
                        // The toast shows the msg field that BaseModel reads from the JSON text.
                        context.toast(BaseModel(jsonObject.toString()).msg)
                    }
                })
    }
}

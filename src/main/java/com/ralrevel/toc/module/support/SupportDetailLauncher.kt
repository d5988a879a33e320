/*
 * Fetches service details for a category and city, then chooses a screen from the result. The HTTP
 * body is wrapped as a BaseModel, responses whose status is false are filtered out, a
 * LoadingDialog is attached to the stream, and the data payload is parsed by Gson into
 * SupportDetail. The three private Func1 classes are those steps, applied in that order. The
 * subscriber then opens a web page, a list screen or a toast.
 */
package com.ralrevel.toc.module.support

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.github.salomonbrys.kotson.typeToken
import app.extensions.isEmptyText

import app.extensions.withLoading

import app.network.HttpRequestUtil
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.support.SupportDetail
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.Gson
import rx.functions.Func1

object SupportDetailLauncher {

    @JvmStatic
    fun openServiceDetail(categoryNameEn: String?, cityId: String?, title: String?, context: Context) {

        // When no city is passed, the ID is derived from DataLoader's homeLeftTopCity.
        var queryCityId = cityId
        if (isEmptyText(queryCityId)) {
            queryCityId = Data.getCityID(DataLoader.getInstance(context).homeLeftTopCity).toString()
        }

        HttpRequestUtil.Builder("util/service/detail")
                .withParam("category_name_en", categoryNameEn)
                .withParam("city", queryCityId)
                .withRootPath(true)
                .fetchAsString()
                .map(StringToBaseModel())
                .filter(StatusFilter())
                .withLoading(LoadingDialog(context))
                .map(DetailParser())
                .subscribe({ list ->
                    if (list.total_count == "1" && list.shop_list.size == 1) {
                        // Exactly one shop means its link is opened directly, skipping the list
                        // screen.
                        val bean = list.shop_list[0]
                        context.startActivity(Intent(context, SimpleWebViewActivity::class.java).putExtra("url", bean.link))
                    } else if (list.total_count == "0" || list.shop_list == null || list.shop_list.isEmpty()) {
                        // A count of "0" or an empty or null shop list shows a toast and opens no
                        // screen.
                        Toast.makeText(context, "尚未有对接的商家", Toast.LENGTH_SHORT).show()
                    } else {
                        // Any other result, such as total_count "3", passes the whole
                        // SupportDetail and the title to the list screen.
                        context.startActivity(Intent(context, SupportSecondListActivity::class.java).putExtra("service_detail", list).putExtra("title", title))
                    }
                }, { throwable ->
                    Toast.makeText(context, "网络开小差！", Toast.LENGTH_SHORT).show()
                    throwable.printStackTrace()
                })
    }

    private class StringToBaseModel : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    private class StatusFilter : Func1<BaseModel, Boolean> {
        override fun call(baseModel: BaseModel): Boolean {
            return baseModel.status
        }
    }

    private class DetailParser : Func1<BaseModel, SupportDetail> {
        override fun call(baseModel: BaseModel): SupportDetail {
            // Only the data field of the response is parsed, not the whole body.
            return Gson().fromJson<SupportDetail>(baseModel.data, typeToken<SupportDetail>())
        }
    }

}

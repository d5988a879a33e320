/*
 * Requests topic categories with module_type fixed at "1" and is_video_sell taken from type
 * (default "0"). The response goes to CategoryCallback, which turns failures and empty results
 * into null.
 */
package com.ralrevel.toc.helper

import app.network.ApiClient
import app.net.HttpClient
import com.privetor.data.post.PostGetCategorysInfo

object CategoryLoader {

    fun loadCategorys(
        type: String = "0",
        callBack: (List<PostGetCategorysInfo>?) -> Unit
    ) {
        HttpClient.fromObject(this)
            .addParam("module_type", "1")
                    .addParam("is_video_sell", type)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .url("topic/categorys")
            .enqueue(CategoryCallback(callBack))
    }

   
}

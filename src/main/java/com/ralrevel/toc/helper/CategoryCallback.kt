/*
 * Turns a category-list HTTP response into one callback call, passing the non-empty category list
 * on success and null in every other case.
 */
package com.ralrevel.toc.helper

import app.net.HttpClient
import com.privetor.data.JsonArrayInfo
import com.privetor.data.post.PostGetCategorysInfo

internal class CategoryCallback(
    private val callBack: (List<PostGetCategorysInfo>?) -> Unit
) : HttpClient.HttpCallback<JsonArrayInfo<PostGetCategorysInfo>>() {

    override fun onSuccess(info: JsonArrayInfo<PostGetCategorysInfo>?) {
        if (!HttpClient.isSuccess(info)) {
            callBack(null)
            return
        }
        val categories = info!!.data
        if (categories == null) {
            callBack(null)
            return
        }
        // An empty list is reported as null, so callers only need to check for null to know there
        // is nothing to show.
        if (categories.isNotEmpty()) {
            callBack(categories)
        } else {
            callBack(null)
        }
    }

    override fun onFailed(msg: String?) {
        callBack(null)
    }
}

/*
 * Copies each saved "buy" search into the "default" search list with its searchType reset to 0,
 * walking the list from last entry to first; null or empty saved searches add nothing.
 */
package com.ralrevel.toc.module.car.search

import android.content.Context
import com.privetor.data.DataLoader

class SearchInfoResetTask(val context: Context) : Runnable {
    override fun run() {
        val dataLoader = DataLoader.getInstance(context)
        val searchInfo = dataLoader.getSearchInfo("buy")
        if (searchInfo != null && searchInfo.size > 0) {
            for (i in searchInfo.size - 1 downTo 0) {
                val carSearchInfo = searchInfo[i]
                carSearchInfo.searchType = 0
                dataLoader.addSearchInfo(carSearchInfo, "default")
            }
        }
    }
}

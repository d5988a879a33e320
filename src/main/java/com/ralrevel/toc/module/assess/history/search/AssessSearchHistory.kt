/*
 * Keeps up to nine recent search keywords per search type in preferences, with each list flattened
 * to one comma-joined string. saveSearch reads the stored string, merges the new keyword in at the
 * front and writes the result back. getHistory splits the string into a list and drops blank
 * pieces.
 */
package com.ralrevel.toc.module.assess.history.search

import android.content.Context
import app.extensions.PrefUtil

//历史搜索分添加合并和查询
object AssessSearchHistory {

    /**
     * Separate keys keep the quick and accurate histories apart.
     */
    private const val KEY_QUICK = "quick_assess_search"
    private const val KEY_ACCURATE = "accurate_assess_search"

    //目前只展示9个历史
    private const val MAX_HISTORY_SIZE = 9

    /**
     * Same values as AssessHisSearchFragment.TYPE_QUICK and TYPE_ACCURATE.
     */
    const val TYPE_QUICK = 0
    const val TYPE_ACCURATE = 1


    /**
     *  返回合并后的历史搜索
     */
    private fun mergeHistory(history: String, newItem: String): String {

        val mutableHistory = splitHistory(history).toMutableList()
        // Matching is exact, so "abc" and "abc " count as different keywords.
        val index = mutableHistory.indexOf(newItem)
        //如果有相同的字符串，那么移除此字符串(将其放在最新位置)
        if (index != -1) mutableHistory.removeAt(index)
        // Example: history "a,b,c" plus "b" becomes [b,a,c]; a tenth entry pushes the oldest one
        // off the end.
        mutableHistory.add(0, newItem)

        val adjustedHistory = when (mutableHistory.size > MAX_HISTORY_SIZE) {
            true -> mutableHistory.subList(0, MAX_HISTORY_SIZE)
            false -> mutableHistory
        }

        //扁平化历史
        val resultStringBuilder = StringBuilder()
        adjustedHistory.forEach { resultStringBuilder.append(it).append(",") }
        // Removes the comma left after the last item, so "b,a,c," becomes "b,a,c".
        resultStringBuilder.length.also { if (it > 0) resultStringBuilder.delete(it - 1, it) }

        return resultStringBuilder.toString()
    }

    /**
     * 用,分割而且过滤掉空字符串
     */
    private fun splitHistory(history: String) = history.split(",").filter { !it.isBlank() }.toList()

    /**
     *  保存搜索条件
     */
    fun saveSearch(context: Context?, searchType: Int, search: String) {
        //上下文为空 或者 关键字为空直接return
        if (context == null || search.isBlank()) return

        // An unknown type saves nothing.
        when (searchType) {
            TYPE_ACCURATE -> {
                val originHistory = PrefUtil.getString(context, KEY_ACCURATE) ?: ""
                PrefUtil.putString(context, KEY_ACCURATE, mergeHistory(originHistory, search))
            }
            TYPE_QUICK -> {
                val originHistory = PrefUtil.getString(context, KEY_QUICK) ?: ""
                PrefUtil.putString(context, KEY_QUICK, mergeHistory(originHistory, search))
            }
        }

    }

    fun clearHistory(context: Context, searchType: Int) {
        when (searchType) {
            TYPE_ACCURATE -> {
                PrefUtil.remove(context, KEY_ACCURATE)
            }
            TYPE_QUICK -> {
                PrefUtil.remove(context, KEY_QUICK)
            }
        }
    }

    /**
     *  获取历史，只返回前9个历史
     */
    fun getHistory(context: Context, searchType: Int): List<String> {
        // Any type other than TYPE_ACCURATE reads the quick history.
        val originHistory = when (searchType) {
            TYPE_ACCURATE -> PrefUtil.getString(context, KEY_ACCURATE)
            else -> PrefUtil.getString(context, KEY_QUICK)
        } ?: ""

        val list = splitHistory(originHistory)
        // The cap is applied again on read in case the stored string holds more than nine entries.
        return when (list.size > MAX_HISTORY_SIZE) {
            true -> list.subList(0, MAX_HISTORY_SIZE)
            else -> list
        }
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and is not visible at run
     * time.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SourceOnlyMarker
}

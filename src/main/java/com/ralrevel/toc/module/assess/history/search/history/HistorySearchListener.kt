/*
 * Callback through which the history fragment hands over a tapped entry's text, which may be null.
 */
package com.ralrevel.toc.module.assess.history.search.history

interface HistorySearchListener {
    fun onSearch(text: String?)
}

/*
 * Closes the sort popup on every row click and reports the title from TopicCommentHelper.sortTypes
 * only when the clicked position differs from the selected one.
 */
package com.ralrevel.toc.module.topic

import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow

internal class TopicSortClickListener(
    private val window: PopupWindow,
    private val selected: Int,
    private val onSortSelected: (String) -> Unit
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        window.dismiss()
        if (position != selected) {
            onSortSelected(TopicCommentHelper.sortTypes[position])
        }
    }
}

package com.ralrevel.toc.module.order

/**
 * Callbacks from an order list screen to its list: entering and leaving edit mode, deleting the
 * selected rows and selecting all.
 */
interface LoadMoreCallback {

    fun onEnterEditMode()

    fun onExitEditMode()

    fun onDeleteSelected()

    fun onSelectAllChanged(selectAll: Boolean)

}

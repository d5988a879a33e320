package com.ralrevel.toc.helper

/**
 * Passes the grade label of the selected position together with the position.
 */

internal class IndexedSelectCallback(
    private val callback: (String, Int) -> Unit,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        // Positions above 3 pass an empty label.
        callback(SelectPopup.getGradeLabel(index), index)
    }
}

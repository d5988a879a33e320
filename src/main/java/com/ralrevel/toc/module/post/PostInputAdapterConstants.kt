/*
 * View-type codes, no-focus index and log tag for PostInputAdapter.
 */
package com.ralrevel.toc.module.post

object PostInputAdapterConstants {
    const val VIEW_TYPE_INPUT = 1
    const val VIEW_TYPE_IMAGE = 2

    const val NO_INDEX = -1
    const val TAG = "PostInputAdapter"

}

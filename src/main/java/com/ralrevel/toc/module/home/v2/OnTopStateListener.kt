/*
 * Callback told whether an on-top state is now true or false.
 */
package com.ralrevel.toc.module.home.v2

interface OnTopStateListener {
    fun onTopStateChanged(onTop: Boolean)

}

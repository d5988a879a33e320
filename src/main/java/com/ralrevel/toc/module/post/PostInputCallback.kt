/*
 * Receives the list index of an item the adapter asks to delete.
 */
package com.ralrevel.toc.module.post

interface PostInputCallback {
    fun onItemDelete(position: Int)
}

/*
 * Implemented by whatever reacts to an emoji choice; the emoji arrives as a String.
 */
package com.branerio.imui.interfaces

/** Told which emoji was picked. */
interface ISelectListener {
    fun select(emoji: String)
}

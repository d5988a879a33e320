/*
 * Adapts a lambda into a Runnable that a Handler can post and remove.
 */
package com.ralrevel.toc.helper

internal class LoginRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}

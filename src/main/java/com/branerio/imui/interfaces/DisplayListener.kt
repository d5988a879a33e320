/*
 * Passed to ImImageDisplayer.display, possibly as null, to follow a single image load.
 */
package com.branerio.imui.interfaces

/** Told when an IM image starts loading, is ready, or fails. */
interface DisplayListener {
    fun start()
    fun ready()
    fun error()
}

/*
 * A string callback that ignores its argument and does nothing.
 */
package com.ralrevel.toc.module.vehicle_detection

internal object NoOpStringConsumer : Function1<String?, Unit> {
    override fun invoke(p1: String?) = Unit
}
